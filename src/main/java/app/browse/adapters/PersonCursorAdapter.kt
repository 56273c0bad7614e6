/*
 * Binds person rows from a cursor into cards that show an avatar, a name, tags and a follow
 * toggle. When there are search terms, binding a row near the end of the cursor asks the base
 * search adapter for 25 more users, so the list fills in as it scrolls. Each holder keeps the User
 * it shows. updateFollowState reads that User to draw the toggle, and the follow listeners set its
 * flag back on error.
 */
package app.browse.adapters

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener
import app.callbacks.ClickActionListener
import app.ui.hide
import app.ui.resetSpinner
import app.ui.show
import app.viewbinding.findViewHolderView
import com.telvodor.android.R
import com.telvodor.android.model.User
import java.lang.ref.WeakReference

class PersonCursorAdapter(
	cursor: Cursor, fragmentManager: FragmentManager,
	val containerId: Int?,
	searchTerms: String,
	private val smallCard: Boolean
) : SearchFeedAdapter<PersonCursorAdapter.PersonViewHolder>(cursor, searchTerms) {

	/**
	 * Read once, on first access, from CurrentProfileIdProvider, so a later change of signed-in
	 * user is not seen by this adapter.
	 */
	private val currentUserId: String? by lazy(CurrentProfileIdProvider)
	val fragmentManager = WeakReference(fragmentManager)
	private val hasSearchTerms = searchTerms.isNotEmpty()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.content_item_small_person, parent, false)
		if (smallCard) {
			view.layoutParams.width = parent.context.resources.getDimensionPixelSize(R.dimen.small_card_width)
		}
		return PersonViewHolder(view)
	}

	override fun bindViewHolder(holder: PersonViewHolder, cursor: Cursor) {
		// Example: with 40 rows, binding positions 35 to 39 asks for more. A list of six or fewer
		// rows never does, because no position there is above 5. loadFeed ignores calls made while
		// a load is running.
		if (hasSearchTerms && cursor.position > 5 && cursor.position >= cursor.count - 5) {
			loadFeed(25, "User")
		}
		val user = User.buildFromCursor(cursor)
		holder.user = user
		// Nothing below runs when the cursor row gives no user.
		if (user != null) {
			user.loadAvatarImage(holder.image)
			holder.imageWrapper.resetSpinner(user.isEngaged)
			holder.title.text = user.displayName
			holder.summary.text = user.Tags

			// The signed-in user's own card hides the follow button.
			if (user.userProfileId == currentUserId) {
				holder.followButton.hide()
			} else {
				holder.followButton.show()
				holder.updateFollowState()
			}

			// Listeners are set again on every bind, so a recycled card acts on its new user.
			holder.card.setOnClickListener(ClickActionListener(user, this))
			holder.followButton.setOnClickListener(ActionClickListener(holder))
		}
	}

	inner class PersonViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		val card: View by findViewHolderView(R.id.content_item_card)

		val imageWrapper: RelativeLayout by findViewHolderView(R.id.content_item_image_wrapper)

		val followButton: View by findViewHolderView(R.id.content_item_follow_button)

		val followButtonText: TextView by findViewHolderView(R.id.content_item_follow_button_text)

		val title: TextView by findViewHolderView(R.id.content_item_title)

		val image: ImageView by findViewHolderView(R.id.content_item_image)

		val summary: TextView by findViewHolderView(R.id.content_item_summary)

		var user: User? = null

		fun updateFollowState() {
			val user = user ?: return
			// A null follow flag is drawn as not following.
			if (user.userFollows ?: false) {
				followButton.setBackgroundResource(R.drawable.dg_toggle_on_background)
				followButtonText.setTextColor(itemView.resources.getColorStateList(R.color.dg_toggle_on_text_color))
				followButtonText.setText(R.string.following)
				followButtonText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.complete_white_small, 0, 0, 0)
			} else {
				followButton.setBackgroundResource(R.drawable.dg_toggle_off_background)
				followButtonText.setTextColor(itemView.resources.getColorStateList(R.color.dg_toggle_off_text_color))
				followButtonText.setText(R.string.follow)
				followButtonText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_plus_blue_small, 0, 0, 0)
			}
		}
	}
}
