/*
 * Marks a FollowersFragment load as running with nothing more to fetch, then stores onComplete's
 * result as hasMore.
 */
package app.feed

import app.ui.StateListener

class ToggleStateListener(val target:FollowersFragment) : StateListener {

    override fun onStart() {
        target.hasMore = false
        target.loadingMore = false
    }

    override fun onComplete(result: Boolean) {
        target.loadingMore = false
        target.hasMore = result
    }
}
