package app.feed2;

import com.segment.analytics.Properties;
import com.segment.analytics.ValueMap;

import callback.Callback0;
import crash.NativeComponent;
import deferred.Deferred;
import deferred.Provider;
import app.functional.Consumer;
import guard.StoreGuard;
import internal.Intrinsics;
import session.SessionData;
import transport.TransportContext;
import upload.Uploader;

import java.util.Map;

/**
 * Shared callback that records a tracked reference, an upload failure or a native session,
 * depending on the constructor used.
 */
public final class ReferenceTrackingCallback implements Consumer, StoreGuard.Section, Deferred.Handler {

    /**
     * The fields are untyped because the three constructors store different things in them. Each
     * entry point casts them back the way its constructor filled them.
     */
    public final Object properties;
    public final Object inputType;
    public final Object success;
    public final long referenceId;

    public ReferenceTrackingCallback(Properties properties, String inputType, long referenceId, Callback0 success) {
        this.properties = properties;
        this.inputType = inputType;
        this.referenceId = referenceId;
        this.success = success;
    }

    public ReferenceTrackingCallback(Uploader uploader, Iterable events, TransportContext transportContext, long delay) {
        this.properties = uploader;
        this.inputType = events;
        this.success = transportContext;
        this.referenceId = delay;
    }

    @Override
    public void accept(Object obj) {
        // Only valid for the Properties constructor. It tags the properties with ReferenceType and
        // ReferenceId before calling success.
        ValueMap properties = (Properties) this.properties;
        String inputType = (String) this.inputType;
        long referenceId = this.referenceId;
        Callback0 success = (Callback0) this.success;
        Intrinsics.checkNotNullParameter(properties, "$properties");
        Intrinsics.checkNotNullParameter(inputType, "$inputType");
        Intrinsics.checkNotNullParameter(success, "$success");
        ((Map) properties).put("ReferenceType", inputType);
        ((Map) properties).put("ReferenceId", Long.valueOf(referenceId));
        success.invoke();
    }

    /**
     * Only valid for the Uploader constructor. The next call time is the clock plus delay, so a
     * clock of 1000 and a delay of 500 give 1500.
     */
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
    public ReferenceTrackingCallback(String session, String label, long timestamp, SessionData sessionData) {
        this.inputType = session;
        this.properties = label;
        this.referenceId = timestamp;
        this.success = sessionData;
    }
}
