/*
 * Maps each notification switch to a setting by the listener's type. Types 0 to 2 flip local
 * FeatureToggles filters for episodes, targets and courses. Type 3 and any other value log a
 * PushNotificationSettingUpdated event with the item's label and send the checked state to the
 * server under a numeric preference code. The five constants give one shared instance per type
 * from 0 to 4.
 */
package app.callbacks;

import rx.schedulers.Schedulers;

import android.widget.CompoundButton;

import com.telvodor.android.Api;
import com.telvodor.android.model.network.PushPreference;
import com.telvodor.android.services.AnalyticsEvent;

import app.feed2.Tracker;
import settings.FeatureToggles;
import kotlin.Pair;

public final class PushSettingToggleListener implements CompoundButton.OnCheckedChangeListener {

    public static final PushSettingToggleListener SETTING_0 = new PushSettingToggleListener(0);
    public static final PushSettingToggleListener SETTING_1 = new PushSettingToggleListener(1);
    public static final PushSettingToggleListener SETTING_2 = new PushSettingToggleListener(2);
    public static final PushSettingToggleListener ALLOW_PUSH = new PushSettingToggleListener(3);
    public static final PushSettingToggleListener MENTIONED_IN_COMMENT = new PushSettingToggleListener(4);
    public final int type;

    public PushSettingToggleListener(int type) {
        this.type = type;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsEvent event = AnalyticsEvent.PushNotificationSettingUpdated;

        // Any type other than 0 to 3, including 4, falls to default and sends preference 128.
        switch (type) {
            case 0:
                // The first three cases only set a local flag. Nothing is tracked or sent to the
                // server for them here.
                FeatureToggles.INSTANCE.setFilterByEpisodeEnabled(isChecked);
                break;
            case 1:
                FeatureToggles.INSTANCE.setFilterByTargetEnabled(isChecked);
                break;
            case 2:
                FeatureToggles.INSTANCE.setFilterByCourseEnabled(isChecked);
                break;
            case 3:
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Allow Push"), new Pair<>("Value", isChecked));
                // Requests are fire and forget on the io scheduler. A success is cast to
                // ResponseBody and dropped by PUSH_PREFERENCE_SUCCESS, and a failure goes to
                // CALLBACK_14.
                Api.createApiService().updatePushPreference(new PushPreference(130, isChecked)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(RequestResultCallback.PUSH_PREFERENCE_SUCCESS, CallbackDispatcher2.CALLBACK_14);
                break;
            default:
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Mentioned in Comment"), new Pair<>("Value", isChecked));
                Api.createApiService().updatePushPreference(new PushPreference(128, isChecked)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(RequestResultCallback.PUSH_PREFERENCE_SUCCESS, CallbackDispatcher2.CALLBACK_14);
                break;
        }
    }
}
