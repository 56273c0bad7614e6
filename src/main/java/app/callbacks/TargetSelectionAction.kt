/*
 * Passes the selected Target together with targetNames and the activity to a DispatchRunnable on
 * the UI thread, so invoke may be called from a worker thread.
 */
package app.callbacks

import com.telvodor.android.activities.TargetAuthoringActivity
import com.telvodor.android.model.Target
import app.dispatch2.DispatchRunnable

class TargetSelectionAction
    (
    private val activity: TargetAuthoringActivity,
    private val targetNames: List<String>
) : (Target) -> Unit {
    override fun invoke(target: Target) {
        activity.runOnUiThread(DispatchRunnable(target, targetNames, activity))
    }
}
