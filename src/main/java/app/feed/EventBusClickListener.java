/*
 * Posts a new GroupListClickEvent to the default EventBus on every click; it keeps no state, so
 * the one shared INSTANCE serves every view.
 */
package app.feed;

import android.view.View;

import app.events.GroupListClickEvent;

import org.greenrobot.eventbus.EventBus;

public final class EventBusClickListener implements View.OnClickListener {
    public static final EventBusClickListener INSTANCE = new EventBusClickListener();

    @Override
    public final void onClick(View view) {
        int initialPage = GroupsListFragment.INITIAL_PAGE;
        EventBus.getDefault().post(new GroupListClickEvent());
    }
}
