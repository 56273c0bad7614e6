/*
 * When invoked, shows the save-error snackbar anchored on the activity's toolbar and then turns
 * the saving state off.
 */
package app.callbacks

import androidx.appcompat.widget.Toolbar
import com.telvodor.android.R
import com.telvodor.android.activities.PathwayAuthoringActivity
import app.ui.showTypefaceSnackbar

internal class ShowSaveErrorAction(private val activity: PathwayAuthoringActivity) : () -> Unit {
    override fun invoke() {
        showTypefaceSnackbar(R.string.pathway_save_error, 'A', R.color.orange, activity.findViewById<Toolbar>(R.id.toolbar))
        activity.setSavingState(false)
    }
}
