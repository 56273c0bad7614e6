/*
 * A follow-request listener: on error it sets the user's follow flag to the inverse of following
 * and refreshes the holder's follow button, and success does nothing.
 */
package app.browse.adapters

import app.browse.adapters.PersonCursorAdapter.PersonViewHolder
import app.ui.ResultListener
import com.telvodor.android.model.User

class FollowToggleCallback(private val user: User, private val following: Boolean, private val holder: PersonViewHolder):ResultListener {

	override fun onSuccess() {}

	override fun onError(message: String) {
		user.userFollows = following.not()
		holder.updateFollowState()
	}


}
