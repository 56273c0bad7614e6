/*
 * Paging callback used for the group list's later pages; both outcomes clear isLoading under the
 * fragment's lock.
 */
package app.feed

import app.feed2.InputRepository

internal class GroupPagingListener(private val fragment: app.feed.GroupsListFragment) : InputRepository.ListCallback {
    override fun onFailure() {
        synchronized(fragment.lock) {
            // A failed page stops further paging until a reload resets hasMore.
            fragment.hasMore = false
            fragment.isLoading = false
        }
    }

    override fun onResult(pathwaysLoaded: Boolean, hasMore: Boolean) {
        synchronized(fragment.lock) {
            fragment.isLoading = false
            fragment.hasMore = hasMore
            // Refreshes the cursor without scrolling so the user keeps their position.
            app.feed.GroupsListFragment.Companion.refreshGroupCursor(this.fragment, false)
        }
    }
}
