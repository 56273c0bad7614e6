package app.feed2;

import app.functional.Consumer;
import app.ui.ResultListener;
import logging.Logger;

/**
 * Logs the throwable and gives the listener a fixed message. The listener must not be null.
 */
public final class FollowFailureHandler implements Consumer {

    // 0 reports a failed unfollow, any other value a failed follow
    public final int variant;

    public final ResultListener listener;

    public FollowFailureHandler(ResultListener resultListener, int variant) {
        this.variant = variant;
        this.listener = resultListener;
    }

    @Override
    public final void accept(Object p1) {
        Throwable th = (Throwable) p1;
        switch (variant) {
            case 0:
                Logger.INSTANCE.error(th, "Failed to unfollow user");
                listener.onError("Failed to unfollow user");
                break;
            default:
                Logger.INSTANCE.error(th, "Failed to follow user");
                listener.onError("Failed to follow user");
                break;
        }
    }
}
