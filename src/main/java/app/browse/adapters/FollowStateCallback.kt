/*
 * A follow-request listener: success does nothing, while an error sets the user's follow flag to
 * the opposite of wasFollowing and redraws the holder's button.
 */
package app.browse.adapters

import app.browse.adapters.PersonCursorAdapter.PersonViewHolder
import app.ui.ResultListener
import com.telvodor.android.model.User

class FollowStateCallback(
	private val user: User,
	private val wasFollowing: Boolean,
	private val holder: PersonViewHolder
) : ResultListener {
	override fun onSuccess() {}
	override fun onError(message: String) {
		user.userFollows = !wasFollowing
		holder.updateFollowState()
	}
}
