package com.telvodor.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CallbackDispatcher
import app.callbacks.RequestCallbacks
import com.telvodor.android.R
import com.telvodor.android.model.Selectable
import com.google.android.flexbox.FlexboxLayout
import androidx.core.content.ContextCompat
import rx.Observable

class TagCloud<T: Selectable> (context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {

    var mTagCloudWordList = ArrayList<T>()
    var categoryFollowedClickListener: ((Boolean, T) -> Unit)? = null

    init {
        // inflate the content view and add it to this layout
        val root = LayoutInflater.from(context).inflate(R.layout.tag_cloud, this, false)
        addView(root)
    }

    private fun updateTags() {
        val flexboxLayout = findViewById<FlexboxLayout>(R.id.flexbox)

        // Old tags are cleared before the empty check, so an empty list leaves no stale tags.
        flexboxLayout.removeAllViews()
        if(mTagCloudWordList.isEmpty()) {
            return
        }
        Observable.from(mTagCloudWordList).subscribe(CallbackDispatcher(this),
                RequestCallbacks.TAG_CLOUD_RENDER_FAILED)
    }

    /**
     * Items whose displayName matches any item in list, ignoring case, are marked selected in
     * place. This only sets the flag to true and never clears it, and a null list marks nothing.
     */
    fun selectTags(tagCloudWordList: ArrayList<T>, list: ArrayList<T>?) {
        for (item in tagCloudWordList) {
            if (list != null) {
                for (item2 in list) {
                    if (item2.displayName.equals(item.displayName, ignoreCase = true)) {
                        item.isSelected = true
                    }
                }
            }
        }

        // Keeps the passed list itself, not a copy.
        mTagCloudWordList = tagCloudWordList
        updateTags()
    }

    fun setOnCategoryFollowedClickListener(tagClickedListener: (Boolean, T) -> Unit) {
        categoryFollowedClickListener = tagClickedListener
    }

    inner class TagViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        var tag: Selectable? = null
        val mCellTextView: TextView? by lazy { itemView.findViewById<TextView?>(R.id.tag_cloud_cell) }

        fun setSelectedStyle(selected: Boolean) {
            val bgDrawable: Int = if (selected) R.drawable.word_cloud_selected else R.drawable.word_cloud_unselected
            val textColor: Int = if (selected) R.color.white else R.color.ebony
            // Without a cell text view, nothing is styled.
            val textView: TextView = mCellTextView ?: return
            textView.background = ContextCompat.getDrawable(context, bgDrawable)
            textView.setTextColor(ContextCompat.getColor(context, textColor))
            val paddingNormal = resources.getDimension(R.dimen.cloud_cell_padding)
            if (selected) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_small, 0, 0, 0)
                val padding = paddingNormal.toInt()
                textView.setPadding(padding, 0, padding, 0)
            } else {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                // If the icon can't be loaded, the unselected padding is left as it was.
                val drawableWidth = ContextCompat.getDrawable(context, R.drawable.ic_check_small)?.intrinsicWidth ?: return
                // Spreads the icon's width and its gap over both sides. For example, padding 12
                // with a 24 px icon and an 8 px gap gives 12 + (24 + 8) / 2 = 28 px per side.
                val paddingWithCompoundDrawable = (paddingNormal + (drawableWidth + resources.getDimension(R.dimen.cloud_cell_drawable_padding))/2).toInt()
                textView.setPadding(paddingWithCompoundDrawable, 0, paddingWithCompoundDrawable, 0)
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
