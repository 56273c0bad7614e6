/*
 * Shows a cursor of targets as small cards, turning rows that Target.isButton flags into button
 * cards. getViewType maps each row to type 1 for a button or 0 for a target, and
 * onCreateViewHolder inflates the matching layout. bindViewHolder may request more "Target" items
 * near the tail before each holder binds itself. TargetViewHolder sends card, follow and menu taps
 * to TargetClickListener with action codes 0 to 3. The "canRecommend" preference is mirrored into
 * canRecommend, which TargetMenuListener checks before starting a recommendation.
 */
package app.browse.adapters

import android.app.Activity
import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener
import app.callbacks.ViewInflater
import app.ui.hide
import app.ui.loadCloudinaryImage
import app.ui.show
import com.telvodor.android.R
import com.telvodor.android.model.Target
import com.like.LikeButton
import app.viewbinding.findViewHolderView as bindView
import androidx.preference.PreferenceManager
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.squareup.phrase.Phrase
import com.squareup.picasso.Callback

/**
 * Adapter with R.layout.content_item_small_target cards
 * Supports buttons
 */
open class TargetAdapter(cursor: Cursor, val activity: Activity, searchTerms: String, val largeCards: Boolean) :
        SearchFeedAdapter<RecyclerView.ViewHolder>(cursor, searchTerms) {

    /*
    Recommend feature toggle
     */
    @JvmField
    var canRecommend: Boolean = false

    /**
     * Subscribes in the constructor, so canRecommend follows the stored preference from then on
     * and defaults to false.
     */
    init {
        RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(activity))
                .getBoolean("canRecommend", false)
                .asObservable().subscribe { canRecommend = it }
    }


    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val holder: BaseViewHolder
        // The view type comes from getViewType below: 1 means a button row, and any other value
        // means a target card.
        if (i == 1) {
            val view = ViewInflater.inflateView(parent, R.layout.content_item_small_button, parent, false)
            holder = ButtonViewHolder(view)
        } else {
            val view = ViewInflater.inflateView(parent, R.layout.content_item_small_target, parent, false)
            // Only target cards are widened; button cards keep their layout width.
            if (largeCards) {
                val res = parent.context.resources.getDimensionPixelSize(R.dimen.large_card_width)
                view.layoutParams.width = res
            }
            holder = TargetViewHolder(view)
        }
        return holder
    }

    override fun getViewType(cursor: Cursor): Int {
        return if (Target.isButton(cursor)) 1 else 0
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor) {
        // The cast holds because onCreateViewHolder only creates ButtonViewHolder or
        // TargetViewHolder, both of which extend BaseViewHolder.
        bindViewHolder(holder as BaseViewHolder, cursor)
    }

    open fun bindViewHolder(viewHolder: BaseViewHolder, cursor: Cursor) {
        // With 30 rows, binding positions 25 to 29 requests 10 more items. Lists of six rows or
        // fewer never trigger the request.
        if (cursor.position > 5 && cursor.position >= (cursor.count - 5)) {
            loadFeed(10, "Target")
        }
        viewHolder.bind(cursor)
    }

    abstract inner class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(cursor: Cursor)
    }

    inner class ButtonViewHolder(view: View) : BaseViewHolder(view) {
        val buttonText: TextView by bindView(R.id.button_text)
        val card: CardView by bindView(R.id.button_card)

        override fun bind(cursor: Cursor) {
            buttonText.text = Target.getNameFromCursor(cursor)
            // Taps on the button card go to ActionClickListener along with this adapter.
            card.setOnClickListener(ActionClickListener(this@TargetAdapter))
        }
    }

    inner class TargetViewHolder(view: View) : BaseViewHolder(view) {
        val card: View by bindView(R.id.target_card)
        val title: TextView by bindView(R.id.target_title)
        val skills: TextView by bindView(R.id.target_skill_count)
        val summary: TextView by bindView(R.id.target_summary)
        val image: ImageView by bindView(R.id.target_image)
        val menuButton: View by bindView(R.id.target_menu_touch_area)
        val followButton: View by bindView(R.id.target_follow_touch_area)
        val followAnimation: LikeButton by bindView(R.id.target_follow_button)
        val followButtonText: TextView by bindView(R.id.target_follow_label)

        @JvmField
        var target: Target? = null

        /**
         * Exposes the enclosing adapter as a plain field to code that holds only the view holder.
         */
        @JvmField val adapter: TargetAdapter = this@TargetAdapter

        fun updateFollowState() {
            // Does nothing until bind has set a target.
            val target = target ?: return
            followAnimation.isLiked = target.isFollowing
            // Any value other than true shows the submarine-coloured "follow" label.
            if (target.isFollowing == true) {
                followButtonText.setTextColor(ContextCompat.getColor(activity, R.color.blue))
                followButtonText.setText(R.string.following)
            } else {
                followButtonText.setTextColor(ContextCompat.getColor(activity, R.color.submarine))
                followButtonText.setText(R.string.follow)
            }
        }

        override fun bind(cursor: Cursor) {
            val t = Target.buildFromCursor(cursor)
            target = t
            // target is assigned even when it is null, so updateFollowState becomes a no-op and
            // the reused views keep whatever they showed before.
            if (t == null) return

            title.text = t.name
            // Both start hidden because holders are reused. The load callback then shows the image
            // on success, or the description text on failure.
            summary.hide()
            image.hide()
            image.loadCloudinaryImage(t.ImageUrl, object : Callback {
                override fun onError(e: Exception?) {
                    summary.text = t.description
                    summary.show()
                }

                override fun onSuccess() {
                    image.show()
                }
            })

            // A count of 1 uses single_skill_count. Larger counts fill the "count" key of
            // skill_count, so 3 gives that string with 3 in place of the key.
            if (t.tagCount > 0) {
                skills.show()
                skills.text = if (t.tagCount == 1) itemView.context.getString(R.string.single_skill_count)
                else {
                    val phrase = Phrase.from(activity.resources.getText(R.string.skill_count))
                    phrase.put("count", t.tagCount)
                    phrase.format()
                }
            } else {
                // INVISIBLE keeps the label's space in the layout.
                skills.visibility = View.INVISIBLE
            }

            updateFollowState()

            // Action codes are 0 for the card, 1 for the follow animation, 2 for the follow touch
            // area and 3 for the menu; TargetClickListener decides what each does.
            card.setOnClickListener(TargetClickListener(this, 0))
            // "Directory" targets cannot be followed from the card, so their follow area is
            // hidden.
            if (t.targetType == "Directory") {
                followButton.hide()
            } else {
                followButton.show()
                followAnimation.setOnClickListener(TargetClickListener(this, 1))
                followButton.setOnClickListener(TargetClickListener(this, 2))
            }
            menuButton.setOnClickListener(TargetClickListener(this, 3))
        }
    }

}
