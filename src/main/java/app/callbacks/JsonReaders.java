/*
 * Reads the next property name from an android.util.JsonReader, throwing NullPointerException
 * instead of ever returning null.
 */
package app.callbacks;

import android.util.JsonReader;

import java.io.IOException;
import java.util.Objects;

public final class JsonReaders {
    public static String readName(JsonReader jsonReader) throws IOException {
        String nextName = jsonReader.nextName();
        Objects.requireNonNull(nextName);
        return nextName;
    }
}
