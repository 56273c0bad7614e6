/*
 * Finds a view by id in a fragment's root view, and gives null before that view exists.
 */
package app.viewbinding

import android.view.View
import androidx.fragment.app.Fragment

internal object FragmentViewFinder : (Fragment, Int) -> View? {

	override fun invoke(fragment: Fragment, view: Int): View? = fragment.view?.findViewById<View>(view)
}
