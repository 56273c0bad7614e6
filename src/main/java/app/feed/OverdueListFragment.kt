/*
 * Lists overdue required recommendations in pages of ten under an "Overdue" toolbar. loadFeed
 * shows the spinner and requests offset 0 through a wrapper bound to it, while loadMore passes the
 * listener directly. Both subscribe and observe on IO threads and hand results to
 * FeedResultHandler tagged "Overdue", with errors to PagingErrorConsumer with 2. The empty state
 * reuses the overdue title, shows a nothing-overdue message and hides the empty action button.
 */
package app.feed

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.feed2.FeedResultHandler
import app.feed2.InputRepository.ListCallback
import app.feed2.PagingErrorConsumer
import app.ui.hide
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import rx.schedulers.Schedulers

class OverdueListFragment : ToolbarListFragment() {
    override fun loadFeed(pagingListener: ListCallback) {
        show(view?.findViewById(R.id.list_loading))

        // The spinner lookup needs the view, so loadFeed must run after onCreateView.
        val progressCallback =
            ToolbarListFragment.ProgressCallbackWrapper(pagingListener, view?.findViewById<ProgressBar>(R.id.list_loading)!!, activity)
        val endpoint = Api.createApiService()
            .getRequiredRecommendations(
                10,
                0,
                "Overdue",
                TelvodorApplication
                    .language,
            ).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
        // The result handler runs on an IO thread, not the main thread.
        endpoint.subscribe(
            FeedResultHandler(0, "Overdue", progressCallback),
            PagingErrorConsumer(progressCallback, 2),
        )
    }

    override fun loadMore(pagingListener: ListCallback) {
        // The pre-increment value is used: page 2 gives offset 20 and leaves page at 3.
        val offset = page++ * 10
        val endpoint = Api.createApiService()
            .getRequiredRecommendations(10, offset, "Overdue", TelvodorApplication.language)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
        endpoint.subscribe(
            FeedResultHandler(offset, "Overdue", pagingListener),
            PagingErrorConsumer(pagingListener, 2),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<Toolbar>(R.id.toolbar)!!.setTitle(getString(R.string.overdue))
        this.view?.findViewById<TextView>(R.id.empty_title)!!.setText(R.string.overdue)
        this.view?.findViewById<TextView>(R.id.empty_message)!!.setText(R.string.nothing_overdue)
        // Hidden because this empty state offers no action.
        hide(this.view?.findViewById(R.id.empty_action))
        view.id = R.id.overdue_list_page
    }

    override val feedType: String
        get() {
        return "Overdue"
    }

    /**
     * Uses the same string as feedType.
     */
    override val feedLocation: String
        get() {
        return "Overdue"
    }
}
