/*
 * Finds a view by id inside a view holder's item view, for use by findViewHolderView.
 */
package app.viewbinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal object ViewHolderViewFinder : (RecyclerView.ViewHolder, Int) -> View? {

	override fun invoke(holder: RecyclerView.ViewHolder, id: Int): View? = holder.itemView.findViewById<View>(id)
}
