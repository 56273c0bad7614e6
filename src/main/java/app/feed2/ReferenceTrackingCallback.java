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

    /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
    public ReferenceTrackingCallback(Uploader uploader, Iterable events, TransportContext transportContext, long delay) {
        this.properties = uploader;
        this.inputType = events;
        this.success = transportContext;
        this.referenceId = delay;
    }

    @Override
    */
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
    /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.

    /**
     * Only valid for the Uploader constructor. The next call time is the clock plus delay, so a
     * clock of 1000 and a delay of 500 give 1500.
     */
    /*
    @Override
    public Object execute() {
        Uploader uploader = (Uploader) this.properties;
        Iterable events = (Iterable) this.inputType;
        TransportContext transportContext = (TransportContext) this.success;
        long delay = this.referenceId;
        uploader.eventStore.recordFailure(events);
        uploader.eventStore.recordNextCallTime(transportContext, uploader.clock.getTime() + delay);
        return null;
    }

    @Override
    public void handle(Provider provider) {
        // Only valid for the session constructor, which stores session in inputType and label in
        // properties.
        String session = (String) this.inputType;
        String label = (String) this.properties;
        long timestamp = this.referenceId;
        SessionData sessionData = (SessionData) this.success;
        ((NativeComponent) provider.get()).prepareSession(session, label, timestamp, sessionData);
    }

    /**
     * The field assignment is crossed on purpose, so that handle reads session from inputType and
     * label from properties.
     */
    /*
    public ReferenceTrackingCallback(String session, String label, long timestamp, SessionData sessionData) {
        this.inputType = session;
        this.properties = label;
        this.referenceId = timestamp;
        this.success = sessionData;
    }
    */
}
