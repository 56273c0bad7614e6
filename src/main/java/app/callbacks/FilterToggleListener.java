/*
 * Handles switch changes with three shared, stateless instances. Kinds 0 and 1 store the checked
 * state as a filter choice in FeatureToggles. Kind 2 records an analytics event and sends the new
 * push-notification preference to the server.
 */
package app.callbacks;

import rx.schedulers.Schedulers;

import android.widget.CompoundButton;

import com.telvodor.android.Api;
import com.telvodor.android.model.network.PushPreference;
import com.telvodor.android.services.AnalyticsEvent;

import app.feed2.Tracker;
import kotlin.Pair;
import settings.FeatureToggles;

public final class FilterToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Each instance holds only its kind, so one instance can serve any number of switches.
     */
    public static final FilterToggleListener FILTER_TOGGLE = new FilterToggleListener(0);
    public static final FilterToggleListener FILTER_TOGGLE_ALT = new FilterToggleListener(1);
    public static final FilterToggleListener PUSH_TOGGLE = new FilterToggleListener(2);

    public final int kind;

    public FilterToggleListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Kinds 0 and 1 write the checked state into separate feature toggles. Every
        // other kind, not just 2, updates the push preference.
        switch (kind) {
            case 0:
                FeatureToggles.INSTANCE.setFilterByPathwayEnabled(isChecked);
                break;

            case 1:
                FeatureToggles.INSTANCE.setFilterByPeopleEnabled(isChecked);
                break;

            default: {
                // Tracking runs before the request, so the event is recorded even when saving the
                // preference fails.
                Tracker.INSTANCE.trackWithProperties(
                    AnalyticsEvent.PushNotificationSettingUpdated,
                    new Pair<>("ItemClicked", "Item Assigned"),
                    new Pair<>("Value", isChecked)
                );

                // Success goes to PUSH_PREFERENCE_SUCCESS. Failure is logged by
                // CallbackDispatcher2 kind 14 as "Error saving push preference".
                Api.createApiService()
                    .updatePushPreference(new PushPreference(127, isChecked))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(RequestResultCallback.PUSH_PREFERENCE_SUCCESS, CallbackDispatcher2.CALLBACK_14);
                break;
            }
        }
    }
}
