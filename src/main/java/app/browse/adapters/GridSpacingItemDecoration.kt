/*
 * Adds spacing around grid cells using dimension resources. getItemOffsets finds the child's
 * adapter position and passes it to applyOffsets. applyOffsets gives top spacing to the first row
 * and chooses left and right spacing by column, where the column is position % spanCount. For
 * spanCount 2, position 5 is column 1, so it gets grid_spacing_left and
 * grid_spacing_right_right_column.
 */
package app.browse.adapters

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.R

open class GridSpacingItemDecoration(val spanCount: Int = 2) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // For a view with no adapter position, getChildAdapterPosition returns -1. That value is
        // below spanCount, so the view gets top spacing, and -1 % spanCount is -1, which reaches
        // the else branch.
        val position = parent.getChildAdapterPosition(view)
        applyOffsets(outRect, view, position)
    }

    fun applyOffsets(outRect: Rect, view: View, position: Int) {
        // Positions 0 to spanCount-1 form the first row, and only that row gets a top offset here.
        if (position < spanCount) { // top edge
            outRect.top = view.resources.getDimension(R.dimen.grid_spacing_top).toInt()
        }

        if (spanCount == 1) { // single-column (put space on either side)
            outRect.left = view.resources.getDimension(R.dimen.grid_spacing_left_left_column).toInt()
            outRect.right = view.resources.getDimension(R.dimen.grid_spacing_right_right_column).toInt()
        } else {
            // Only columns 0 and 1 get the outer-edge dimensions; columns 2 and higher get the
            // inner spacing on both sides.
            when (position % spanCount) {
                0 -> {
                    outRect.left = view.resources.getDimension(R.dimen.grid_spacing_left_left_column).toInt()
                    outRect.right = view.resources.getDimension(R.dimen.grid_spacing_right).toInt()
                }
                1 -> {
                    outRect.left = view.resources.getDimension(R.dimen.grid_spacing_left).toInt()
                    outRect.right = view.resources.getDimension(R.dimen.grid_spacing_right_right_column).toInt()
                }
                else -> {
                    outRect.left = view.resources.getDimension(R.dimen.grid_spacing_left).toInt()
                    outRect.right = view.resources.getDimension(R.dimen.grid_spacing_right).toInt()
                }
            }
        }
    }
}
