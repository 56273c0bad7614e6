/*
 * Casts a loaded result to Pathway, stores it on the lessons activity, then hands an
 * ActionRunnable for it to runOnUiThread.
 */
package app.callbacks

import actions.ActionRunnable
import com.telvodor.android.activities.PathwayLessonsActivity
import com.telvodor.android.model.Pathway

class PathwayLoadCallback(private val activity: PathwayLessonsActivity) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val p = p1 as Pathway
        activity.pathway = p
        activity.runOnUiThread(ActionRunnable(p, activity))
    }
}
