/*
 * Paging callback that updates an InputFeedFragment's paging flags under its lock: a failure stops
 * further loading, while a result records whether more pages remain and refreshes the cursor.
 */
package app.feed

import app.feed2.InputRepository

class SyncStateListener(val fragment: InputFeedFragment) :
    InputRepository.ListCallback {
    override fun onFailure() {
        synchronized(fragment.lock) {
            fragment.hasMore = false
            fragment.loadingMore = false
        }
    }

    override fun onResult(switchContent: Boolean, loadMore: Boolean) {
        synchronized(fragment.lock) {
            fragment.loadingMore = false
            fragment.hasMore = loadMore
            fragment.updateCursor(false)
        }
    }
}
