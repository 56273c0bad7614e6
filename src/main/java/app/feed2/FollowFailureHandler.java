/*
 * Logs a follow or unfollow failure and sends the listener a fixed error message; the variant
 * picks which of the two messages is used.
 */
package app.feed2;

import rx.functions.Action1;
import app.ui.ResultListener;
import timber.log.Timber;

public final class FollowFailureHandler<T> implements Action1<T> {

    // 0 reports a failed unfollow, any other value a failed follow
    public final int variant;

    public final ResultListener listener;

    public FollowFailureHandler(ResultListener resultListener, int variant) {
        this.variant = variant;
        this.listener = resultListener;
    }

    @Override
    public final void call(T p1) {
        // The item must be a Throwable; any other type fails this cast.
        Throwable th = (Throwable) p1;
        switch (variant) {
            case 0:
                Timber.e(th, "Failed to unfollow user");
                listener.onError("Failed to unfollow user");
                break;
            default:
                Timber.e(th, "Failed to follow user");
                listener.onError("Failed to follow user");
                break;
        }
    }
}
