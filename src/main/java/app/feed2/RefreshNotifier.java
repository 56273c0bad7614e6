/*
 * Ignores the emitted value. When built with shouldPublish true, each call posts a new
 * RefreshEvent to the default EventBus; otherwise it does nothing.
 */
package app.feed2;

import org.greenrobot.eventbus.EventBus;
import rx.functions.Action1;
import app.events.RefreshEvent;

public final class RefreshNotifier<T> implements Action1<T> {
    public final boolean shouldPublish;

    public RefreshNotifier(boolean shouldPublish) {
        this.shouldPublish = shouldPublish;
    }

    @Override
    public final void call(T obj) {
        boolean publish = this.shouldPublish;
        if (publish) {
            EventBus eventBus = EventBus.getDefault();
            eventBus.post(new RefreshEvent());
        }
    }
}
