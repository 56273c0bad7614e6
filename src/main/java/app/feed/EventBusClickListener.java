package app.feed;

import android.view.View;

import app.events.GroupListClickEvent;

import td.EventBus;

/**
 * Holds no state, so one shared instance serves every view. Each click posts a new
 * GroupListClickEvent.
 */
public final class EventBusClickListener implements View.OnClickListener {
    public static final EventBusClickListener INSTANCE = new EventBusClickListener();

    @Override
    public final void onClick(View view) {
        int initialPage = GroupListFragment.INITIAL_PAGE;
        EventBus.b().f(new GroupListClickEvent());
    }
}
