/*
 * Turns a switch's checked state into a notification setting, with the listener's type choosing
 * which one. Types 0 to 2 only store the flag in FeatureToggles. Type 3 and every other value
 * record a PushNotificationSettingUpdated event and send the new state to the server with a
 * numeric preference code. The five shared constants cover types 0 to 4, so one instance can be
 * attached to each switch.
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

public final class PushEventToggleListener implements CompoundButton.OnCheckedChangeListener {

    public static final PushEventToggleListener SETTING_0 = new PushEventToggleListener(0);
    public static final PushEventToggleListener SETTING_1 = new PushEventToggleListener(1);
    public static final PushEventToggleListener SETTING_2 = new PushEventToggleListener(2);
    public static final PushEventToggleListener ITEM_SHARED = new PushEventToggleListener(3);
    public static final PushEventToggleListener INVITED_TO_GROUP = new PushEventToggleListener(4);
    public final int type;

    public PushEventToggleListener(int type) {
        this.type = type;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsEvent event = AnalyticsEvent.PushNotificationSettingUpdated;

        // Type 4 and any value outside 0 to 3 take the default branch, so an unexpected type still
        // sends preference 129.
        switch (type) {
            case 0:
                // Types 0 to 2 change only local flags. This method makes no analytics call and no
                // server call for them.
                FeatureToggles.INSTANCE.setFilterByOpportunityEnabled(isChecked);
                break;
            case 1:
                FeatureToggles.INSTANCE.setFilterByArticleEnabled(isChecked);
                break;
            case 2:
                FeatureToggles.INSTANCE.setFilterByBookEnabled(isChecked);
                break;
            case 3:
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Item Shared"), new Pair<>("Value", isChecked));
                // The request runs on the io scheduler and does not block the switch. A response
                // goes to PUSH_PREFERENCE_SUCCESS, which only casts it to ResponseBody, and an
                // error goes to CALLBACK_14.
                Api.createApiService().updatePushPreference(new PushPreference(125, isChecked)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(RequestResultCallback.PUSH_PREFERENCE_SUCCESS, CallbackDispatcher2.CALLBACK_14);
                break;
            default:
                Tracker.INSTANCE.trackWithProperties(event, new Pair<>("ItemClicked", "Invited to Group"), new Pair<>("Value", isChecked));
                Api.createApiService().updatePushPreference(new PushPreference(129, isChecked)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(RequestResultCallback.PUSH_PREFERENCE_SUCCESS, CallbackDispatcher2.CALLBACK_14);
                break;
        }
    }
}
