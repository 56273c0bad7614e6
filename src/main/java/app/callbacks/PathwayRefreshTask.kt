/*
 * Callback that hands a DispatchRunnable for the lessons activity to runOnUiThread.
 */
package app.callbacks

import app.dispatch.DispatchRunnable
import com.telvodor.android.activities.PathwayLessonsActivity

class PathwayRefreshTask(private val activity: PathwayLessonsActivity) : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread(DispatchRunnable(activity))
    }
}
