/*
 * Toolbar list screen for the "DueSoon" recommendation feed, fetched ten items at a time in the
 * app language. loadFeed requests the first page with skip 0 and wraps the callback so a progress
 * bar follows the load. loadMore requests later pages, deriving the skip from the shared page
 * counter. Both calls subscribe and observe on I/O threads, so results and errors reach the
 * callbacks off the main thread.
 */
package app.feed

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.feed2.FeedResultHandler
import app.feed2.InputRepository
import app.feed2.PagingErrorConsumer
import app.ui.hide
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R

class DueSoonFragment : ToolbarListFragment() {

    override val feedType: String
        get() = "DueSoon"

    override val feedLocation: String
        get() = "DueSoon"

    override fun loadMore(pagingListener: InputRepository.ListCallback) {
        // Post-increment: page 1 gives skip 10 and leaves 2 for the following page.
        val skip = 10 * this.page++
        Api.createApiService().getRequiredRecommendations(10, skip, "DueSoon", TelvodorApplication.language)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(FeedResultHandler(skip, "DueSoon", pagingListener),
                PagingErrorConsumer(pagingListener, 2))
    }

    override fun loadFeed(pagingListener: InputRepository.ListCallback) {
        // The loading view is shown before the request starts, and the same view is handed to the
        // wrapper as a ProgressBar.
        val itemsLoading = this.view?.findViewById<View>(R.id.list_loading)
        itemsLoading.show()
        // The !! and the cast throw if the fragment has no view yet or the view is not a
        // ProgressBar, so this must run after the view exists.
        val progressListener = ToolbarListFragment.ProgressCallbackWrapper(pagingListener, this.view?.findViewById<View>(R.id.list_loading)!! as ProgressBar, this.getActivity())
        // Skip 0 always fetches from the start, whatever value the page counter holds.
        val endpoint = Api.createApiService().getRequiredRecommendations(10, 0, "DueSoon", TelvodorApplication.language)
        endpoint
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(FeedResultHandler(0, "DueSoon", progressListener),
                PagingErrorConsumer(progressListener, 2))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (this.view?.findViewById<View>(R.id.toolbar) as Toolbar).title = this.getString(R.string.due_soon)
        (this.view?.findViewById<View>(R.id.empty_title) as TextView).setText(R.string.due_soon)
        (this.view?.findViewById<View>(R.id.empty_message) as TextView).setText(R.string.nothing_due_soon)
        this.view?.findViewById<View>(R.id.empty_action).hide()
        view.id = R.id.due_soon_list_page
    }
}
