package app.feed2;

import com.segment.analytics.Properties;
import com.segment.analytics.ValueMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import rx.functions.Action1;

import java.util.Map;

/**
 * Records a tracked reference: tags the properties with the reference, then calls success.
 */
public final class ReferenceTrackingCallback<T> implements Action1<T> {

    /**
     * The fields are untyped; call casts them back the way the constructor filled them.
     */
    public final Object properties;
    public final Object inputType;
    public final Object success;
    public final long referenceId;

    public ReferenceTrackingCallback(Properties properties, String inputType, long referenceId, Function0 success) {
        this.properties = properties;
        this.inputType = inputType;
        this.referenceId = referenceId;
        this.success = success;
    }

    // Library code merged here by the decompiler stands in library-code/app/feed2/ReferenceTrackingCallback.java.txt (block 1).
    @Override
    public void call(T obj) {
        // It tags the properties with ReferenceType and ReferenceId before calling success.
        ValueMap properties = (Properties) this.properties;
        String inputType = (String) this.inputType;
        long referenceId = this.referenceId;
        Function0 success = (Function0) this.success;
        Intrinsics.checkNotNullParameter(properties, "$properties");
        Intrinsics.checkNotNullParameter(inputType, "$inputType");
        Intrinsics.checkNotNullParameter(success, "$success");
        ((Map) properties).put("ReferenceType", inputType);
        ((Map) properties).put("ReferenceId", Long.valueOf(referenceId));
        success.invoke();
    }
    // Library code merged here by the decompiler stands in library-code/app/feed2/ReferenceTrackingCallback.java.txt (block 2).
}
