/*
 * Shows one group's feed under a toolbar titled with the group name; the id and name come from the
 * fragment arguments. loadFeed shows the spinner and requests the first ten items on an IO thread,
 * handing them to GroupFeedLoadConsumer through a wrapper tied to that spinner. loadMore requests
 * later pages using dateCreated, which the consumers update through a callback. The draft key is
 * the group id, and the post box appears only when the current user can post to the group.
 */
package app.feed

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import app.feed2.GroupFeedLoadConsumer
import app.feed2.InputRepository.ListCallback
import app.feed2.PagingErrorConsumer
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import util.ActivityHelper
import rx.schedulers.Schedulers

class GroupFeedFragment : ToolbarListFragment() {
    var groupId: Long? = null
    /**
     * Paging cursor. It stays null until a consumer reports a date, and each loadMore sends the
     * current value.
     */
    var dateCreated: String? = null
    /**
     * Stays "" when the argument is missing; onViewCreated uses it as the toolbar title.
     */
    var groupName: String = ""

    override val draftKey: Long?
        get() {
        return groupId
    }

    override fun loadFeed(pagingListener: ListCallback) {
        show(view?.findViewById(R.id.list_loading))

        val localGroupId = groupId
        // The spinner lookup needs the view to exist, so loadFeed must run after onCreateView.
        val progressCallback =
            ToolbarListFragment.ProgressCallbackWrapper(pagingListener, view?.findViewById<ProgressBar>(R.id.list_loading)!!, activity)
        val created: (String) -> Unit = { dateCreated = it }
        // Only the first page gets the real posting permission; loadMore always passes false. With
        // no current user this is false.
        val ko = (TelvodorApplication.getCurrentUser()?.canPostToGroup(groupId) ?: false)
        when {
            // With no group id, no request is made and the failure goes through the spinner
            // wrapper.
            localGroupId == null -> progressCallback.onFailure()

            else -> Api.createApiService()
                .getGroupFeed(localGroupId, 10, null, TelvodorApplication.language)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    GroupFeedLoadConsumer(
                        localGroupId,
                        progressCallback,
                        0,
                        ko,
                        created,
                    ),
                    PagingErrorConsumer(progressCallback, 5),
                )
        }
    }

    override fun loadMore(pagingListener: ListCallback) {
        val localGroupId = groupId
        // The offset uses page before the increment: page 1 gives offset 10 and leaves page at 2.
        val localPage = page++ * 10
        val date = dateCreated
        val nextPageDateUpdate: (String) -> Unit = { dateCreated = it }

        when {
            // Failure here is reported by casting the listener to SyncStateListener, so callers
            // are expected to pass one.
            localGroupId == null -> (pagingListener as SyncStateListener).onFailure()
            else -> Api.createApiService()
                .getGroupFeed(localGroupId, 10, date, TelvodorApplication.language)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    GroupFeedLoadConsumer(
                        localGroupId,
                        pagingListener,
                        localPage,
                        false,
                        nextPageDateUpdate,
                    ),
                    PagingErrorConsumer(pagingListener, 5),
                )
        }
    }

    override val feedType: String
        get() {
        return "Group$groupId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is 0, not null, when arguments exist but lack "groupId".
        groupId = arguments?.getLong("groupId")
        groupName = arguments?.getString("groupName") ?: ""
    }

    override fun onResume() {
        super.onResume()
        activity?.let { ActivityHelper.onActivityResumed(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<Toolbar>(R.id.toolbar)!!.setTitle(groupName)
        // The page id is assigned after the superclass finishes setting up the view.
        view.id = R.id.group_feed_page
    }

    override val shouldShowPostBox: Boolean
        get() {
        return TelvodorApplication.getCurrentUser()?.canPostToGroup(groupId) ?: false
    }
}
