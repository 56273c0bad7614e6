/*
 * Listener for a follow request. Success does nothing. On error, the user's follow flag is set
 * back to userFollows and the profile's follow button is redrawn to match.
 */
package app.feed

import com.telvodor.android.model.User
import app.ui.ResultListener

class FollowUserCallback(private val user: User, private val userFollows: Boolean,
                         private val fragment: UserProfileFragment) : ResultListener {

    override fun onSuccess() {

    }

    override fun onError(error: String) {
        user.setUserFollows(userFollows)
        fragment.updateFollowButton()
    }
}
