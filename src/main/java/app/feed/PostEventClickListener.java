/*
 * A stateless click listener, shared through INSTANCE, that posts a new PostEvent on the default
 * EventBus for its subscribers.
 */
package app.feed;

import org.greenrobot.eventbus.EventBus;
import android.view.View;

import app.events.PostEvent;

public final class PostEventClickListener implements View.OnClickListener {
    public static final PostEventClickListener INSTANCE = new PostEventClickListener();

    @Override
    public final void onClick(View it) {

        EventBus.getDefault().post(new PostEvent());
    }
}
