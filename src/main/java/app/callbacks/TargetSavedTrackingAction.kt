/*
 * Sends a tracking event named eventName with the category, the target id, the title currently in
 * the target_name field and the author key. When suggested is set, it also sends "Target Item
 * Suggested" with the same id and title, then marks the result OK and finishes the activity.
 */
package app.callbacks

import android.app.Activity
import android.widget.AutoCompleteTextView
import com.telvodor.android.R
import com.telvodor.android.activities.TargetAuthoringActivity
import com.telvodor.android.model.User
import app.feed2.Tracker
import com.segment.analytics.Properties
import kotlin.jvm.internal.Ref

internal class TargetSavedTrackingAction
    (
    private val category: Int,
    private val targetId: Ref.ObjectRef<Long?>,
    private val activity: TargetAuthoringActivity,
    private val user: User,
    private val eventName: String,
    private val suggested: Boolean
) : () -> Unit {
    override fun invoke() {
        val properties = Properties()
        properties.put("Category", category)
        // targetId is a shared reference read at invoke time, so any id stored after construction
        // is what gets sent, and it may be null.
        properties.put("TargetId", targetId.element)
        properties.put("Title", activity.findViewById<AutoCompleteTextView>(R.id.target_name).text.toString())
        properties.put("Author", user.userProfileKey)
        Tracker.sendEvent(eventName, properties)

        if (suggested) {
            val targetSuggested = Properties()
            targetSuggested.put("TargetId", targetId.element)
            targetSuggested.put("TargetName", properties["Title"])
            Tracker.sendEvent("Target Item Suggested", targetSuggested)
        }
        // The result is set before finish so that it reaches the calling activity.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
