/*
 * Copies the hasMore flag from each completed load onto the owning FollowersFragment; onStart does
 * nothing.
 */
package app.feed

import app.ui.StateListener

class FlagSyncListener(val owner: FollowersFragment) : StateListener {
    override fun onStart() = Unit

    override fun onComplete(hasMore: Boolean) {
        owner.hasMore = hasMore
    }
}
