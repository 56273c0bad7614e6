/*
 * Finds a view by id in an activity, for lazy view properties.
 */
package app.viewbinding

import android.app.Activity
import android.view.View

internal object ActivityViewFinder : (Activity, Int) -> View? {

	override fun invoke(activity: Activity, view: Int): View? = activity.findViewById<View>(view)
}
