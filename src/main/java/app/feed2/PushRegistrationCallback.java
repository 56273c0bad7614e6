package app.feed2;

import kotlin.jvm.internal.Intrinsics;
import rx.functions.Action1;
import timber.log.Timber;

/**
 * The string is the user whose push registration succeeded.
 */
public final class PushRegistrationCallback implements Action1 {

    public final String value;

    @Override
    public final void call(Object obj) {
        String str = this.value;
        // Clearing the pending registration marks it as done.
        UserRepository.INSTANCE.setCachedProfileId(null);
        Timber.d(Intrinsics.stringPlus("Push notification registration success for user ", str));
    }

    /**
     * The variant argument is not stored.
     */
    public PushRegistrationCallback(String str, int variant) {
        this.value = str;
    }
}
