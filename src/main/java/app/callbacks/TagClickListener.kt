package app.callbacks

import android.view.View
import com.telvodor.android.model.Selectable
import com.telvodor.android.views.TagCloud

/**
 * Click on one tag cell: flips the tag's selection, restyles the cell and reports the new state
 * to the cloud's category listener.
 */
class TagClickListener(private val tagCloud: TagCloud<*>, private val holder: TagCloud<*>.TagViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        val tag = holder.tag ?: return
        tag.isSelected = !tag.isSelected
        holder.setSelectedStyle(tag.isSelected)
        @Suppress("UNCHECKED_CAST")
        (tagCloud.categoryFollowedClickListener as ((Boolean, Selectable) -> Unit)?)?.invoke(tag.isSelected, tag)
    }
}
