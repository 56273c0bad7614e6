package app.types;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Holds a generic type at runtime, taken either from the type argument of a subclass
 * or from a given {@link Type}.
 */
public class TypeToken<T> {
    public final Type type;
    public final Class<? super T> rawType;

    /**
     * Cached at construction, so hashCode never recomputes the hash of the canonical type.
     */
    public final int typeHash;

    /**
     * @throws RuntimeException
     *  If the type parameter is not contained in subclass.
     * */
    public TypeToken() {
        final Type superclass = getClass().getGenericSuperclass();
        // A plain Class here means the subclass gave no type argument, so there is nothing to
        // capture.
        if (superclass instanceof Class<?>) {
            throw new RuntimeException("Missing type parameter.");
        }
        final ParameterizedType parameterizedType = (ParameterizedType) superclass;
        // Canonicalized so tokens built from a subclass and from a Type compare equal.
        type = $Gson$Types.canonicalize(parameterizedType.getActualTypeArguments()[0]);
        rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        typeHash = type.hashCode();
    }

    public TypeToken(Type type) {
        this.type = $Gson$Types.canonicalize(Objects.requireNonNull(type));
        rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        typeHash = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken<?>
                && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return typeHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
