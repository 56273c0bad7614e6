/*
 * Starts the collaborator picker or the group picker for a result. Each helper copies the given
 * array into an ArrayList extra, and the caller receives the picked values under its requestCode.
 * @JvmStatic lets Java code call both helpers as plain static methods.
 */
package app.callbacks

import android.app.Activity
import android.content.Intent
import com.telvodor.android.activities.CollaboratorSelectionActivity
import com.telvodor.android.activities.GroupSelectionActivity
import com.telvodor.android.model.GroupSelectable
import com.telvodor.android.model.User

/**
 * Starts the collaborator and group pickers for a result, with the current selection.
 */
object GetTaxonomyCallback {

    @JvmStatic
    fun navigateToCollaboratorSelectionActivity(activity: Activity, requestCode: Int, selected: Array<User>, includeAll: Boolean) {
        val intent = Intent(activity, CollaboratorSelectionActivity::class.java)
        intent.putParcelableArrayListExtra("COLLABORATORS", ArrayList(selected.asList()))
        activity.startActivityForResult(intent, requestCode)
    }

    @JvmStatic
    fun navigateToGroupSelectionActivity(activity: Activity, requestCode: Int, groups: Array<GroupSelectable>?, includeAll: Boolean) {
        val intent = Intent(activity, GroupSelectionActivity::class.java)
        // A null groups array leaves out the GROUPS extra entirely rather than sending an empty
        // list.
        if (groups != null) {
            intent.putParcelableArrayListExtra("GROUPS", ArrayList(groups.asList()))
        }
        intent.putExtra("includeAll", includeAll)
        activity.startActivityForResult(intent, requestCode)
    }
}
