package app.callbacks;

import android.widget.CompoundButton;

import com.telvodor.android.Api;
import com.telvodor.android.model.network.PushPreference;
import com.telvodor.android.services.AnalyticsEvent;

import app.feed2.Tracker;
import app.preferences.FeatureToggles;
import app.rx.SchedulerProvider;
import app.tuples.ValuePair;

/**
 * One shared stateless instance per push event type. The int picks which flag or server preference
 * a switch writes.
 */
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

        // Types 0 to 2 only write a local flag. Type 3, type 4 and any unknown type also track
        // analytics and send the preference to the server. Unknown types therefore act like
        // INVITED_TO_GROUP.
        switch (type) {
            case 0:
                FeatureToggles.flag14Delegate.setValue(FeatureToggles.INSTANCE, FeatureToggles.delegatedProperties[14], isChecked);
                break;
            case 1:
                FeatureToggles.flag5Delegate.setValue(FeatureToggles.INSTANCE, FeatureToggles.delegatedProperties[5], isChecked);
                break;
            case 2:
                FeatureToggles.flag9Delegate.setValue(FeatureToggles.INSTANCE, FeatureToggles.delegatedProperties[9], isChecked);
                break;
            case 3:
                Tracker.INSTANCE.trackWithProperties(event, new ValuePair<>("ItemClicked", "Item Shared"), new ValuePair<>("Value", isChecked));
                // Both subscribe and observe use the background scheduler, so neither handler runs
                // on the main thread.
                Api.createApiService().updatePushPreference(new PushPreference(125, isChecked)).subscribeOn(SchedulerProvider.background()).observeOn(SchedulerProvider.background()).subscribe(RequestResultCallback.PUSH_PREFERENCE_SUCCESS, CallbackDispatcher2.CALLBACK_14);
                break;
            default:
                Tracker.INSTANCE.trackWithProperties(event, new ValuePair<>("ItemClicked", "Invited to Group"), new ValuePair<>("Value", isChecked));
                Api.createApiService().updatePushPreference(new PushPreference(129, isChecked)).subscribeOn(SchedulerProvider.background()).observeOn(SchedulerProvider.background()).subscribe(RequestResultCallback.PUSH_PREFERENCE_SUCCESS, CallbackDispatcher2.CALLBACK_14);
                break;
        }
    }
}
