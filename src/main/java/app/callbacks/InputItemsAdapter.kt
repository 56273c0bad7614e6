/*
 * Shows a pathway's inputs as a RecyclerView list whose positions are computed from the sizes of
 * two lists that splitItems fills from items. The permission flags are read once at construction
 * from fragment.prefs and are false when prefs or a key is absent. onCreateViewHolder picks a
 * header or content holder by view type, and onBindViewHolder maps each position to a required
 * item, the synthetic header or an additional item. InputViewHolder draws one input and attaches
 * its click and like listeners, and toggling completion saves the input and asks the fragment to
 * reload.
 */
package app.callbacks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.like.LikeButton
import app.feed2.InputRepository
import app.ui.InputActions
import app.ui.hide
import app.ui.show

/**
 * The rows are the required items, then one header row, then the additional items. items is split
 * in init, and again by splitItems after a change to it.
 */
class InputItemsAdapter constructor(
        pathwayId: Long,
        val fragment: BasePathwayActivity,
        val items: ArrayList<Input>
) : AbstractPathwayAdapter(pathwayId) {
    /**
     * Only this flag is a var; updateCommentAreaVisibility reads it at bind time, so a new value
     * affects rows bound afterwards.
     */
    var canComment: Boolean
    val canTarget: Boolean
    val managePathways: Boolean
    val canRecommend: Boolean
    /**
     * These two lists are filled only by splitItems, and every position calculation reads their
     * sizes, so splitItems must run after items changes and before the list is redrawn.
     */
    private val requiredItems: ArrayList<Input>
    private val additionalItems: ArrayList<Input>
    val context get() = fragment

    init {
        canComment = fragment.prefs?.getBoolean("canComment", false) ?: false
        canTarget = fragment.prefs?.getBoolean("canTarget", false) ?: false
        managePathways = fragment.prefs?.getBoolean("managePathways", false) ?: false
        canRecommend = fragment.prefs?.getBoolean("canRecommend", false) ?: false
        requiredItems = ArrayList()
        additionalItems = ArrayList()
        // fragment.canComment must be non-null when the adapter is built, or the !! throws
        // NullPointerException.
        fragment.canComment!!.asObservable().subscribe(CallbackDispatcher(this))
        // Runs after both lists exist, since splitItems clears them first.
        splitItems()
    }

    /** Splits items into the required and the additional list; called again when items change. */
    fun splitItems() {
        requiredItems.clear()
        additionalItems.clear()
        for (input in items) {
            if (input.isRequiredInContext)
                requiredItems.add(input)
            else
                additionalItems.add(input)
        }
    }

    override fun getItemCount(): Int {
        // With 3 required and 2 additional items this gives 3 + 1 + 2 = 6 rows; with no additional
        // items the header row is left out and the count is just 3.
        return if (additionalItems.size == 0) requiredItems.size else requiredItems.size + 1 + additionalItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // The header sits at the first position after the required items, e.g. position 3 when
        // there are 3 required items.
        if (position == requiredItems.size)
            return VIEW_TYPE_HEADER
        return CONTENT_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: AbstractPathwayHolder, position: Int) {
        val pathwayHolder = holder as AbstractPathwayHolder
        if (position < requiredItems.size) {
            pathwayHolder.registerInput(requiredItems[position])
        } else if (position > requiredItems.size) {
            // The header takes one slot, so with 3 required items position 4 maps to additional
            // index 0 and position 5 to index 1.
            pathwayHolder.registerInput(additionalItems[position - (requiredItems.size + 1)])
        } else {
            // The header is drawn from a fresh Input that has only its title set.
            val additional = Input()
            additional.title = fragment.getString(R.string.additional_learning)

            val headerHolder = pathwayHolder as HeaderViewHolder
            headerHolder.registerInput(additional)
            // HeaderViewHolder.registerInput hides the info button, so it must be shown again
            // after that call, or it would stay hidden.
            show(headerHolder.infoButton!!)
            headerHolder.infoButton!!.setOnClickListener(AlertDialogClickListener(this, R.string.additional_learning, R.string.additional_learning_description))
        }
    }

    /**
     * Header rows and content rows inflate different layouts, which is why onBindViewHolder can
     * cast the holder at the header position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractPathwayHolder {
        return if (viewType == VIEW_TYPE_HEADER)
            HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header, parent, false))
        else
            InputViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_item_small_input, parent, false))
    }

    private inner class HeaderViewHolder(view: View) : AbstractPathwayHolder(view) {
        var titleView: TextView? = view.findViewById(R.id.content_item_title)
        var infoButton: TextView? = view.findViewById(R.id.info_button)

        override fun registerInput(input: Input) {
            titleView!!.text = input.title
            // onBindViewHolder shows this button again right after this call.
            hide(infoButton!!)
        }

        /**
         * The header row never counts toward completion.
         */
        override val completedCount: Int
            get() = 0
    }

    inner class InputViewHolder(view: View) : AbstractPathwayHolder(view) {
        var item: Input? = null
        var cardView: View? = view.findViewById(R.id.content_item_card)
        var titleView: TextView? = view.findViewById(R.id.content_item_title)
        var imageView: ImageView? = view.findViewById(R.id.content_item_image)
        var summaryView: TextView? = view.findViewById(R.id.content_item_summary)
        var playView: View? = view.findViewById(R.id.content_item_play)
        var completeButton: LikeButton? = view.findViewById(R.id.content_item_complete_button)
        var commentArea: View? = view.findViewById(R.id.content_item_comment_touch_area)
        var menuArea: View? = view.findViewById(R.id.content_item_menu_touch_area)

        /**
         * Works on the given holder's item, not this one's; it returns without doing anything when
         * that holder has no item bound, otherwise it toggles completion, saves and reloads the
         * fragment.
         */
        fun trackCompletion(holder: InputViewHolder) {
            val currentItem = holder.item ?: return

            InputActions.toggleCompleted(currentItem, "Pathway")
            InputRepository.saveInput(currentItem)

            holder.outerAdapter()!!.fragment.reloadContent()
        }

        /**
         * Always returns the enclosing adapter, so the !! in trackCompletion cannot fail.
         */
        fun outerAdapter(): InputItemsAdapter? {
            return this@InputItemsAdapter
        }

        fun updateCommentAreaVisibility() {
            val currentItem = item ?: return
            // GONE rather than INVISIBLE, so the area takes no space when the item cannot be
            // commented on.
            commentArea!!.visibility = if (currentItem.canTakeaway() && canComment) View.VISIBLE else View.GONE
        }

        override fun registerInput(input: Input) {
            item = input

            super.registerInput(input)

            val currentItem = item
            if (currentItem != null) {
                titleView!!.text = currentItem.title

                // Holders are recycled, so every view's visibility is reset on each bind instead
                // of relying on what an earlier item left.
                imageView!!.visibility = View.GONE
                playView!!.visibility = View.GONE
                summaryView!!.visibility = View.GONE
                menuArea!!.visibility = View.VISIBLE
                completeButton!!.visibility = View.VISIBLE
                completeButton!!.setLiked(currentItem.isCompleted)

                updateCommentAreaVisibility()

                currentItem.loadThumbnail(imageView!!, SummaryLoadCallback(this, currentItem, this@InputItemsAdapter))

                // The card, the summary and the menu area share one listener class and differ only
                // by the int passed.
                cardView!!.setOnClickListener(InputMenuClickListener(this, 0))
                summaryView!!.setOnClickListener(InputMenuClickListener(this, 1))
                menuArea!!.setOnClickListener(InputMenuClickListener(this, 2))
                completeButton!!.setOnLikeListener(LikeListenerAdapter(this))
                commentArea!!.setOnClickListener(ClickActionListener(this@InputItemsAdapter, currentItem))
            }

            fragment.reloadContent()
        }

        /**
         * Counts 1 only when a bound item is completed, and 0 when no item is bound.
         */
        override val completedCount: Int
            get() = if (item == null) 0 else if (item!!.isCompleted == true) 1 else 0

        fun openItem() {
            // No item bound or an item that cannot be navigated to leaves the subscription
            // untouched and opens nothing.
            val currentItem = item ?: return
            if (!currentItem.canNavigate()) {
                return
            }

            // The subscription is disposed before the fragment opens the input.
            disposeSubscription()
            fragment.openInput(currentItem)
        }
    }

    companion object {
        // View types: a content item, and the header shown before the additional items.
        private const val CONTENT_VIEW_TYPE = 0
        private const val VIEW_TYPE_HEADER = 1
    }
}
