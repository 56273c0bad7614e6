/*
 * Posts a TargetAuthoringRunnable built with 1 to the activity's UI thread, so invoke may be
 * called from any thread.
 */
package app.callbacks

import com.telvodor.android.activities.TargetAuthoringActivity

class TargetAuthoringRedrawAction(private val activity: TargetAuthoringActivity) : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread(TargetAuthoringRunnable(activity, 1))
    }
}
