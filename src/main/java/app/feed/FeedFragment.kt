/*
 * Shows today's feed. loadFeed and loadMore page through the today endpoint on an IO thread, and
 * each first-page result also requests learner home opportunities, whose result is written to the
 * local database as the first Feed row. When the view is created, a handler polls the auth session
 * status and reloads once it reaches 4, stopping early at 1; onDestroyView clears this polling. A
 * RefreshEvent forces a reload on the main thread.
 */
package app.feed

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.events.RefreshEvent
import app.feed2.AuthSession
import app.feed2.FeedResultHandler
import app.feed2.InputRepository
import app.feed2.OpportunitiesSaveCallback
import app.feed2.PagingErrorConsumer
import app.ui.hide
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.Reference
import com.telvodor.android.model.UserInput
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.regex.Pattern

class FeedFragment : InputFeedFragment() {

    override val feedType: String
        get() = "Feed"

    override val feedLocation: String
        get() = "Feed"

    /**
     * Kept so that onDestroyView can remove any pending status polls.
     */
    private var syncHandler: Handler? = null
    /**
     * Writes one opportunity reference as the pinned first row (Ordering 1) of the Feed list, then
     * refreshes the fragment's cursor. A null reference writes nothing and skips the refresh.
     */
    private class SaveFeedInputFunction(private val fragment: FeedFragment) :
        (Reference?, Int) -> Unit {
        override fun invoke(reference: Reference?, numCards: Int) {
            if (reference != null) {
                val input = Input.from(reference)
                val db = TelvodorApplication.getDatabase()
                val transaction = db.newTransaction()
                try {
                    // Removes the Feed row already at position 1, so the new opportunity replaces
                    // it instead of adding a second one.
                    db.delete(
                        "user_input",
                        "Ordering=1 AND FeedType=?",
                        "Feed"
                    )
                    // Collapses each run of whitespace into one space, so "Learn\n\n  Kotlin"
                    // becomes "Learn Kotlin".
                    if (!TextUtils.isEmpty(input.summary)) {
                        input.summary =
                            input.summary?.let {
                                Pattern.compile("\\s+").matcher(it)
                                    .replaceAll(" ")
                            }
                    }
                    val userInput = UserInput()
                    // When inputId is null nothing is written and transaction.markSuccessful() is skipped.
                    input.inputId?.let { inputId ->
                        userInput.inputId = inputId
                        userInput.ordering = 1
                        userInput.feedType = "Feed"
                        // Marked as a card set only when there is more than one card: 3 gives
                        // true, while 1 or 0 gives false.
                        userInput.cardSet = numCards > 1
                        db.insert(
                            "user_input",
                            userInput.contentValues,
                            SQLiteDatabase.CONFLICT_REPLACE
                        )
                        // With CONFLICT_IGNORE, insert returns -1 when no row was added, for
                        // example when that inputId already exists, so the existing row is updated
                        // with the new values instead.
                        if (db.insert(
                                "input",
                                input.getContentValues(),
                                SQLiteDatabase.CONFLICT_IGNORE
                            ) == -1L
                        ) {
                            db.update(
                                "input",
                                input.getContentValues(),
                                "inputId=?",
                                input.inputId.toString()
                            )
                        }
                        transaction.markSuccessful()
                    }
                } finally {
                    // Ends the transaction whether or not the writes above threw.
                    transaction.end()
                }
                // Runs even when inputId was null, so the list is re-queried after any non-null
                // reference.
                fragment.updateCursor(false)
            }
        }
    }

    /**
     * Wraps the caller's paging callback so that each successful first page also refreshes the
     * pinned opportunity row.
     */
    private class FeedPagingListener(
        val listener: InputRepository.ListCallback,
        val fragment: FeedFragment
    ) : InputRepository.ListCallback {

        override fun onFailure() {
            listener.onFailure()
        }

        override fun onResult(switchContent: Boolean, loadMore: Boolean) {
            // save opportunity
            val saveFunction = SaveFeedInputFunction(
                fragment
            )
            // Nothing waits on this request: the same save function goes to both the success and
            // error handlers, told apart by the second argument, and the outer listener is called
            // right away.
            Api.createApiService().learnerHomeOpportunities
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(
                    OpportunitiesSaveCallback(saveFunction, 0),
                    OpportunitiesSaveCallback(saveFunction, 1)
                )
            listener.onResult(switchContent, loadMore)
        }
    }

    /**
     * Polls the auth status every 100 ms: status 4 reloads once, status 1 stops polling, and any
     * other value schedules another check.
     */
    private class FeedLoadWhenSyncedRunnable(
        val handler: Handler,
        val fragment: FeedFragment
    ) :
        Runnable {
        override fun run() {
            // Removes any other queued copies of this runnable, so at most one poll is pending.
            handler.removeCallbacks(this)
            if (AuthSession.authStatus == 4) {
                fragment.reload()
            } else if (AuthSession.authStatus != 1) {
                handler.postDelayed(this, 100L)
            }
        }

    }

    /**
     * Starts at offset 0 and routes the result through FeedPagingListener, so the opportunity save
     * follows each first-page load. Errors go to PagingErrorConsumer with code 4.
     */
    override fun loadFeed(pagingListener: InputRepository.ListCallback) {
        val listener =
            FeedPagingListener(
                pagingListener,
                this
            )
        val api = Api.createApiService()
        (if (feedType == "Saved") api.getQueue(
            0,
            TelvodorApplication.language
        ) else api.getToday(0, TelvodorApplication.language))
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.schedulers.Schedulers.io())
            .subscribe(
                FeedResultHandler(listener, 0, feedType),
                PagingErrorConsumer(listener, 4)
            )
    }

    override fun loadMore(pagingListener: InputRepository.ListCallback) {
        // Reads page, then increments it, in steps of 10: with page 2 the request uses offset 20
        // and page becomes 3. Results go straight to the caller's listener, so later pages trigger
        // no opportunity save.
        val offset = page++ * 10
        val api = Api.createApiService()
        (if (feedType == "Saved") api.getQueue(
            offset,
            TelvodorApplication.language
        ) else api.getToday(offset, TelvodorApplication.language))
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.schedulers.Schedulers.io())
            .subscribe(
                FeedResultHandler(
                    pagingListener,
                    offset,
                    feedType
                ), PagingErrorConsumer(
                    pagingListener,
                    4
                )
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val handler = Handler()
        syncHandler = handler
        // A zero delay still defers the first status check until after onViewCreated returns.
        handler.postDelayed(
            FeedLoadWhenSyncedRunnable(
                handler,
                this
            ), 0L
        )
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<TextView>(R.id.empty_title).setText(R.string.empty_today_title)
        this.view!!.findViewById<TextView>(R.id.empty_message).setText(R.string.empty_today_message)
        this.view?.findViewById<View>(R.id.empty_action).hide()
        view.id = R.id.feed_list_page
    }

    override fun onDestroyView() {
        // Drops all pending polls so that no reload can reach a fragment whose view is gone.
        syncHandler?.removeCallbacksAndMessages(null)
        syncHandler = null
        super.onDestroyView()
    }

    /**
     * Each RefreshEvent, delivered on the main thread, forces a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshEvent) {
        reload(true)
    }
}
