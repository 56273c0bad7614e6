package app.feed2;

import android.database.sqlite.SQLiteDatabase;
import app.functional.Consumer;
import components.ValueReceiver;
import inject.Deferred;
import inject.Provider;
import intrinsics.Intrinsics;
import runtime.EventStore;
import v4.EncodedText;

/**
 * The same string serves three roles: as a SQL statement in apply, as a user in accept and as the
 * value handed over in handle.
 */
public final class PushRegistrationCallback implements Consumer, EventStore.QueryCallback, Deferred.DeferredHandler {

    public final String value;

    @Override
    public Object apply(Object obj) {
        String str = this.value;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        EncodedText encoding = EventStore.DEFAULT_ENCODING;
        // The given statement runs first, then events with 16 or more attempts are deleted on the
        // same database.
        sQLiteDatabase.compileStatement(str).execute();
        sQLiteDatabase.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
        return null;
    }

    @Override
    public final void accept(Object obj) {
        String str = this.value;
        // Clearing the pending registration marks it as done.
        UserRepository.pendingPushRegistration = null;
        DebugLog.log(Intrinsics.stringPlus("Push notification registration success for user ", str));
    }

    @Override
    public void handle(Provider provider) {
        ((ValueReceiver) provider.get()).receive(this.value);
    }

    /**
     * The variant argument is not stored.
     */
    public PushRegistrationCallback(String str, int variant) {
        this.value = str;
    }
}
