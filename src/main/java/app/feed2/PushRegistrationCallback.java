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
    // Library code merged here by the decompiler stands in library-code/app/feed2/PushRegistrationCallback.java.txt (block 1).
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
