/*
 * After a pathway is saved, sends a tracking event with its category, id, name and author, then
 * closes the authoring screen with RESULT_OK.
 */
package app.callbacks

import android.app.Activity
import android.widget.EditText
import app.feed2.Tracker
import com.telvodor.android.R
import com.telvodor.android.activities.PathwayAuthoringActivity
import com.telvodor.android.model.User
import com.segment.analytics.Properties

class PathwaySavedCallback(val category: Int, val activity: PathwayAuthoringActivity, val user: User) : (Long) -> Unit {
    override fun invoke(value: Long) {
        val map = Properties()
        map["Category"] = category
        // The activity's pathwayId is null for a new pathway, so the id passed in is used and the
        // event is named "Pathway Created".
        map["PathwayId"] = activity.pathwayId ?: value
        map["PathwayName"] = activity.findViewById<EditText>(R.id.pathway_name).text.toString()
        map["Author"] = user.userProfileKey
        Tracker.sendEvent(if (activity.pathwayId == null) "Pathway Created" else "Pathway Updated", map)

        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
