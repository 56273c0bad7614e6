/*
 * Posts a new RefreshEvent to whatever EventBus the caller passes.
 */
package app.dispatch;

import org.greenrobot.eventbus.EventBus;
import app.events.RefreshEvent;

public final class EventBusHelper {

	public static void postEvent(EventBus eventBus) {
		eventBus.post(new RefreshEvent());
	}
}
