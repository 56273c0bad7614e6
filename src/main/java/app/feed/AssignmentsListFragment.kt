/*
 * Loads the assignments list from the required-recommendations API in pages of ten, running the
 * request on the RxJava io scheduler. The first load shows the loading view and wraps the listener
 * together with the ProgressBar and activity. Later pages pass the plain listener and take their
 * offset from the shared page counter. Results go to FeedResultHandler, and errors go to
 * PagingErrorConsumer.
 */
package app.feed

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import app.feed2.FeedResultHandler
import app.feed2.InputRepository
import app.feed2.PagingErrorConsumer
import app.ui.hide
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R

class AssignmentsListFragment : ToolbarListFragment() {
    override fun loadFeed(pagingListener: InputRepository.ListCallback) {
        show(view?.findViewById(R.id.list_loading))
        val callback = ProgressCallbackWrapper(
            pagingListener,
            view?.findViewById<View>(R.id.list_loading) as ProgressBar, activity)
        Api.createApiService()
            .getRequiredRecommendations(10, 0, "", TelvodorApplication.language)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.schedulers.Schedulers.io())
            .subscribe(FeedResultHandler(0, "Assignments", callback),
                PagingErrorConsumer(callback, 2))
    }

    override fun loadMore(pagingListener: InputRepository.ListCallback) {
        // The offset uses page before the increment: with page at 1 the request asks for offset 10
        // with a limit of 10, and page then becomes 2.
        val offset = page++ * 10
        Api.createApiService()
            .getRequiredRecommendations(10, offset, "", TelvodorApplication.language)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.schedulers.Schedulers.io())
            .subscribe(FeedResultHandler(offset, "Assignments", pagingListener),
                PagingErrorConsumer(pagingListener, 2))
    }

    override val feedType: String get() = "Assignments"

    override val feedLocation: String get() = "Assignments"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The `!!` throws if the layout has no R.id.toolbar.
        this.view?.findViewById<Toolbar>(R.id.toolbar)!!.title = getString(R.string.assignments)
        hide(this.view?.findViewById(R.id.empty_action))
        view.setId(R.id.all_assignments_list_page)
    }
}
