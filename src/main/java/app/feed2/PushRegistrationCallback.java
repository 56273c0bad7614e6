package app.feed2;

import kotlin.jvm.internal.Intrinsics;
import rx.functions.Action1;
import timber.log.Timber;
import android.database.sqlite.SQLiteDatabase;

/**
 * The string is the user whose push registration succeeded.
 */
public final class PushRegistrationCallback<T> implements Action1<T> {

    public final String value;

    @Override
    /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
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
    */
    public final void call(T obj) {
        String str = this.value;
        // Clearing the pending registration marks it as done.
        UserRepository.cachedProfileId = null;
        Timber.d(Intrinsics.stringPlus("Push notification registration success for user ", str));
    }

    /**
     * The variant argument is not stored.
     */
    public PushRegistrationCallback(String str, int variant) {
        this.value = str;
    }
}
