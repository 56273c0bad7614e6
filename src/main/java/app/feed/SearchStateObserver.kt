package app.feed

import app.feed2.FeedStore

/**
 * Applies each new feed-preferences value to the browse list and drops it once the activity is
 * finishing or destroyed.
 */
class SearchStateObserver(private val browseFragment: BrowseFragment) : ue.f_2<FeedStore.FeedPreferences> {
    override fun d(searchState: FeedStore.FeedPreferences) {
        val activity = browseFragment.getActivity()
        if (activity != null && (!activity.isFinishing) && !activity.isDestroyed) {
            browseFragment.browseCounts = searchState
            browseFragment.populateBrowseList()
        }

    }

    override fun a(throwable: Throwable) {
        lf.a_2.a.e(throwable, "Error in search observer")
    }

    override fun c() {}
}
