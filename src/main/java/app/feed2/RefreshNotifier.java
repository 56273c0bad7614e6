package app.feed2;

import app.events.RefreshEvent;

public final class RefreshNotifier implements ye.b_2 {
    public final boolean shouldPublish;

    public RefreshNotifier(boolean shouldPublish) {
        this.shouldPublish = shouldPublish;
    }

    @Override
    public final void d(Object obj) {
        // obj is ignored, and a new RefreshEvent is posted only when shouldPublish is true.
        boolean publish = this.shouldPublish;
        if (publish) {
            td.b_2 eventBus = td.b_2.b();
            eventBus.f(new RefreshEvent());
        }
    }
}
