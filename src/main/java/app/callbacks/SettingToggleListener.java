/*
 * Saves a setting when a switch changes, using one of four shared static instances. Codes 0, 1 and
 * 2 store the new checked state as the group, directories or video filter in FeatureToggles, and
 * code 3 logs an analytics event and then sends the push notification preference to the server.
 */
package app.callbacks;

import rx.schedulers.Schedulers;

import android.widget.CompoundButton;

import com.telvodor.android.Api;
import com.telvodor.android.activities.FilterActivity;
import com.telvodor.android.model.network.PushPreference;
import com.telvodor.android.services.AnalyticsEvent;

import app.feed2.Tracker;
import app.feed.NotificationSettingsFragment;
import kotlin.Pair;
import settings.FeatureToggles;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Stateless apart from its code, so one static instance per code can be shared by all
     * switches.
     */
    public static final SettingToggleListener firstFilterToggle = new SettingToggleListener(0);
    public static final SettingToggleListener secondFilterToggle = new SettingToggleListener(1);
    public static final SettingToggleListener thirdFilterToggle = new SettingToggleListener(2);
    public static final SettingToggleListener pushShareToggle = new SettingToggleListener(3);
    public final int action;

    public SettingToggleListener(int i) {
        this.action = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Any code other than 0, 1 and 2 takes the push preference branch, and the static
        // instances only use 3.
        int i = this.action;
        if (i == 0) {
            FeatureToggles.INSTANCE.setFilterByGroupEnabled(Boolean.valueOf(z));
        } else if (i == 1) {
            FeatureToggles.INSTANCE.setFilterByDirectoriesEnabled(Boolean.valueOf(z));
        } else if (i != 2) {
            int i4 = NotificationSettingsFragment.UNSET;
            // The event is tracked before the request is sent, so it is recorded whether or not
            // the server update succeeds.
            Tracker.INSTANCE.trackWithProperties(AnalyticsEvent.PushNotificationSettingUpdated, new Pair<>("ItemClicked", "Item Shared to Group"), new Pair<>("Value", Boolean.valueOf(z)));
            Api.createApiService().updatePushPreference(new PushPreference(126, z)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(RequestResultCallback.PUSH_PREFERENCE_SUCCESS, CallbackDispatcher2.CALLBACK_14);
        } else {
            FeatureToggles.INSTANCE.setFilterByVideoEnabled(Boolean.valueOf(z));
        }
    }
}
