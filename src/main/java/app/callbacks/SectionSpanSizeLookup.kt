/*
 * Gives items of view type -1 a span of 2 and every other item a span of 1 in the grid.
 */
package app.callbacks

import androidx.recyclerview.widget.GridLayoutManager
import app.browse.adapters.FeedAdapter

class SectionSpanSizeLookup(private val adapter: FeedAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        if(adapter.getItemViewType(position) == -1) {
            return 2
        }
        return 1
    }
}
