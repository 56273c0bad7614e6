/*
 * Spaces grid items by their position within a section. Header rows (view type -1) get a top
 * offset and are recorded by item id. Every other row is numbered from the nearest header before
 * it and passed to applyOffsets. The map only knows headers that have already passed through
 * getItemOffsets.
 */
package app.browse.adapters

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.R

class HeaderItemDecoration : GridSpacingItemDecoration() {
    var headerPositions = HashMap<Long, Int>()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val itemPosition = parent.getChildAdapterPosition(view)

        when (adapter.getItemViewType(itemPosition)) {
            -1 -> {
                val offset = view.resources.getDimension(R.dimen.grid_spacing_top_header).toInt()
                outRect.top = offset
                headerPositions[adapter.getItemId(itemPosition)] = itemPosition
            }
            else -> {
                // Calculate difference to closest preceding Header.
                var headerPosition = 0
                // Keeps the largest recorded header position below the item. With headers at 0 and
                // 7, item 10 gives headerPosition 7 and n = 2. If no header qualifies,
                // headerPosition stays 0 and n = itemPosition - 1.
                headerPositions.forEach { entry ->
                    if(headerPosition + 1 <= entry.value && entry.value < itemPosition) {
                        headerPosition = entry.value
                    }
                }
                val n = itemPosition - (headerPosition + 1)

                applyOffsets(outRect, view, n)
            }
        }
    }
}
