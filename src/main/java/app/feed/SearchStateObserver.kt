/*
 * Feeds each emitted set of feed preferences into the browse fragment and rebuilds its list while
 * the activity is alive; errors are only logged, and completion is ignored.
 */
package app.feed

import timber.log.Timber
import app.feed2.FeedStore
import rx.Observer

class SearchStateObserver(private val browseFragment: BrowseFragment) : Observer<FeedStore.FeedPreferences> {
    override fun onNext(searchState: FeedStore.FeedPreferences) {
        val activity = browseFragment.getActivity()
        // Values that arrive after the activity is finishing or destroyed are dropped.
        if (activity != null && (!activity.isFinishing) && !activity.isDestroyed) {
            browseFragment.browseCounts = searchState
            browseFragment.populateBrowseList()
        }

    }

    override fun onError(throwable: Throwable) {
        Timber.e(throwable, "Error in search observer")
    }

    override fun onCompleted() {}
}
