/*
 * Supplies the recommendations feed for the InputFeedFragment base class. loadFeed requests 10
 * recommendations at offset 0 in the app's language, and loadMore requests further pages of 10 at
 * an offset taken from the page counter. Both run the request on IO threads, send results to a
 * FeedResultHandler tagged with the offset and feed type, and send errors to a
 * PagingErrorConsumer, both of which report to the given ListCallback. onViewCreated puts in
 * recommendation-specific empty-state texts and hides the empty-state action.
 */
package app.feed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.feed2.FeedResultHandler
import app.feed2.InputRepository.ListCallback
import app.feed2.PagingErrorConsumer
import rx.schedulers.Schedulers
import app.ui.hide
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication

class RecommendationsFragment : InputFeedFragment() {
    public override fun loadFeed(pagingListener: ListCallback) {
        val apiService = Api.createApiService()

        apiService.getRecommendations(
            10,
            0,
            TelvodorApplication.language
        ).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(FeedResultHandler(
                0,
                feedType,
                pagingListener
            ), PagingErrorConsumer(
                pagingListener,
                2
            ))
    }

    override fun loadMore(pagingListener: ListCallback) {
        // The post-increment uses the current page and then advances it, so with page 1 the offset
        // is 10 and page becomes 2.
        val offset = page++ * 10

        val apiService = Api.createApiService()

        apiService.getRecommendations(
            10,
            offset,
            TelvodorApplication.language
        ).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(FeedResultHandler(
                offset,
                feedType,
                pagingListener
            ), PagingErrorConsumer(
                pagingListener,
                2
            ))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.view?.findViewById<View>(com.telvodor.android.R.id.empty_title) as TextView)
            .setText(com.telvodor.android.R.string.empty_recommended_title)
        (this.view?.findViewById<View>(com.telvodor.android.R.id.empty_message) as TextView)
            .setText(com.telvodor.android.R.string.empty_recommended_message)

        // The empty-state action is hidden on this screen; only the title and message are shown.
        hide(this.view?.findViewById(com.telvodor.android.R.id.empty_action))

        view.setId(com.telvodor.android.R.id.shared_list_page)
    }

    /**
     * This value tags the results passed to FeedResultHandler in both loadFeed and loadMore.
     */
    override val feedType: String
        get() = "Recommendation"

    override val feedLocation: String
        get() = "Recommendations"
}
