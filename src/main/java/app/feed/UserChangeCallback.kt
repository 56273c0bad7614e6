package app.feed

import app.ui.ErrorHandler
import com.telvodor.android.model.User

class UserChangeCallback(val owner: UserProfileFragment, val userId: Long, val user: User) : ErrorHandler() {
    override fun onUnauthorized() {
        owner.showLockedFragment()
    }

    /**
     * On any other failure the profile sections still load; sections not yet created are skipped.
     */
    override fun onGeneralError() {
        // InitialDataCallback calls this on an io thread, and the sections touch their views.
        owner.activity?.runOnUiThread {
        owner.collectionFragment?.loadCollection(userId, owner.isOwnProfile, user.isInOrg)
        owner.pathwaysFragment?.loadPathways(userId)
        owner.plansFragment?.loadTargets(userId, owner.isOwnProfile)
        }
    }
}
