/*
 * Drives the push notification settings screen. onCreate reads a list of push preferences from the
 * fragment arguments. onViewCreated then sets up the toolbar, logs a view event, checks each
 * switch whose notification type id appears in that list, and finally attaches a change listener
 * to every switch. onCreate must have run first so that the list is in place before the switches
 * are set.
 */
package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callbacks.ActionClickListener
import app.callbacks.FilterToggleListener
import app.callbacks.PushEventToggleListener
import app.callbacks.PushSettingToggleListener
import app.callbacks.SettingToggleListener
import app.feed2.Tracker
import app.ui.hide
import com.telvodor.android.R
import com.telvodor.android.model.network.PushPreference
import com.telvodor.android.services.AnalyticsEvent
import com.google.android.material.switchmaterial.SwitchMaterial
import java.util.ArrayList

class NotificationSettingsFragment : Fragment() {

    companion object {
        const val UNSET = 0
    }

    /**
     * Stays null when arguments are absent or carry no "pushPrefs" entry. In that case no switch
     * is set from data, and each keeps the checked state from its layout.
     */
    var pushPreferences: ArrayList<PushPreference>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushPreferences = arguments?.getParcelableArrayList("pushPrefs")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_notification_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<View>(R.id.toolbar_done).hide()
        requireView().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.manage_notifications)
        requireView().findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(ActionClickListener(this))

        // Logged each time the view is created, so coming back from the back stack logs it again.
        Tracker.track(AnalyticsEvent.PushNotificationSettingsViewed, null)

        // update initial states, keyed by notification type id
        pushPreferences?.forEach { ppref ->
            when (ppref.NotificationTypeId) {
                // Each matched id sets one switch and other ids are ignored. If an id appears
                // twice, the later entry wins, since each assignment overwrites the last.
                127 -> {
                    requireView().findViewById<SwitchMaterial>(R.id.push_assigned_switch).isChecked = ppref.isEnabled
                }

                125 -> {
                    requireView().findViewById<SwitchMaterial>(R.id.push_shared_me_switch).isChecked = ppref.isEnabled
                }

                126 -> {
                    requireView().findViewById<SwitchMaterial>(R.id.push_shared_group_switch).isChecked = ppref.isEnabled
                }

                130 -> {
                    requireView().findViewById<SwitchMaterial>(R.id.allow_push_switch).isChecked = ppref.isEnabled
                }

                128 -> {
                    requireView().findViewById<SwitchMaterial>(R.id.push_mentioned_switch).isChecked = ppref.isEnabled
                }

                129 -> {
                    requireView().findViewById<SwitchMaterial>(R.id.push_invited_switch).isChecked = ppref.isEnabled
                }
            }
        }

        // set listeners
        requireView().findViewById<SwitchMaterial>(R.id.allow_push_switch).setOnCheckedChangeListener(PushSettingToggleListener.ALLOW_PUSH)
        // These listeners, like the one on allow_push_switch above, are attached only after the
        // initial states are set. The isChecked assignments therefore reach no listener; attaching
        // first would replay each restored state as a toggle.
        requireView().findViewById<SwitchMaterial>(R.id.push_shared_me_switch).setOnCheckedChangeListener(PushEventToggleListener.ITEM_SHARED)
        requireView().findViewById<SwitchMaterial>(R.id.push_assigned_switch).setOnCheckedChangeListener(FilterToggleListener.PUSH_TOGGLE)
        requireView().findViewById<SwitchMaterial>(R.id.push_shared_group_switch).setOnCheckedChangeListener(SettingToggleListener.pushShareToggle)
        requireView().findViewById<SwitchMaterial>(R.id.push_mentioned_switch).setOnCheckedChangeListener(PushSettingToggleListener.MENTIONED_IN_COMMENT)
        requireView().findViewById<SwitchMaterial>(R.id.push_invited_switch).setOnCheckedChangeListener(PushEventToggleListener.INVITED_TO_GROUP)
    }
}
