/*
 * Shows the user's groups from the local database through a cursor adapter. Network pages from the
 * user-groups endpoint reach the callbacks, which re-run the groups query and post the new cursor
 * to the UI thread through refreshGroupCursor. Binding a row near the end of the cursor requests
 * the next page. isLoading and hasMore, shared between the callbacks and the adapter, are read and
 * written under lock, and the view's cursor is closed in onDestroyView.
 */
package app.feed

import com.squareup.phrase.Phrase
import android.database.Cursor
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.BaseTelvodorActivity
import app.callbacks.RequestResultCallback
import app.callbacks.UrlUtils
import app.browse.adapters.GroupCardViewHolder
import app.feed2.InputRepository
import app.ui.viewDpToPx
import com.telvodor.android.Api
import com.telvodor.android.CursorAdapter
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import java.lang.ref.WeakReference

/** The name the feed tabs and the group posts list use for this fragment. */
typealias GroupListFragment = GroupsListFragment

open class GroupsListFragment : app.feed.ReloadableListFragment() {

    @JvmField
    var cursorAdapter: app.feed.GroupsListFragment.GroupCursorAdapter? = null

    /**
     * Set while a next-page request is in flight so that binding more rows does not start a second
     * one.
     */
    var isLoading = false
    var hasMore = true
    val lock = Any()
    /**
     * Page number used by the next loadNextPage call; the skip is ten times this value.
     */
    var nextPageIndex = INITIAL_PAGE
    /**
     * Makes reload(false) fetch only once; later soft reloads do nothing.
     */
    var loadStarted = false

    companion object {
        const val INITIAL_PAGE = 0

        fun refreshGroupCursor(fragment: app.feed.GroupsListFragment, scrollToTop: Boolean) {
            val activity = fragment.getActivity()
            // Skips the refresh when the activity is gone or finishing, or when the view has no
            // content_list.
            if (activity != null && (!activity.isFinishing) && !activity.isDestroyed) {
                val contentList = fragment.view?.findViewById<View>(R.id.content_list)
                if (contentList != null) {
                    // The query runs on the calling thread; only the cursor swap is posted to the
                    // UI thread.
                    val cursor = TelvodorApplication.getDatabase().query(fragment.buildGroupsQuery())
                    activity.runOnUiThread(app.feed.CursorUpdateRunnable(cursor, scrollToTop, fragment))
                }
            }
        }
    }

    override fun onDestroyView() {
        val cursor = cursorAdapter?.cursor
        // Closes the adapter's cursor before the view is torn down.
        cursor?.close()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.reload()
        view.id = R.id.group_list_page
    }

    override fun reload(hard: Boolean) {
        if (hard || !this.loadStarted) {
            // Page 0 is fetched by loadFirstPage with skip 0, so the next page starts at index 1,
            // i.e. skip 10.
            this.nextPageIndex = app.feed.GroupsListFragment.INITIAL_PAGE + 1
            this.loadFirstPage(object : InputRepository.ListCallback {
                override fun onFailure() {
                    synchronized(this@GroupsListFragment.lock) {
                        this@GroupsListFragment.hasMore = true
                        this@GroupsListFragment.isLoading = false
                        // On failure the list still refreshes from whatever is stored and scrolls
                        // to the top.
                        refreshGroupCursor(this@GroupsListFragment, true)
                    }
                }

                override fun onResult(pathwaysLoaded: Boolean, hasMore: Boolean) {
                    synchronized(this@GroupsListFragment.lock) {
                        this@GroupsListFragment.hasMore = true
                        this@GroupsListFragment.isLoading = false
                        // Scrolls to the top only when pathwaysLoaded is false.
                        refreshGroupCursor(this@GroupsListFragment, !pathwaysLoaded)
                    }
                }
            })
            this.loadStarted = true
        }
    }

    /**
     * The template joins groups to user_group on _id=GroupId; UrlUtils.buildQuery receives the
     * feed_type_value and ordering keys with their values. Subclasses override this to show a
     * different set of groups.
     */
    open fun buildGroupsQuery(): String {
        val groups = Phrase.from("SELECT * FROM {group_table}, {user_group_table} WHERE {group_id}={user_group_id} AND {feed_type}='{feed_type_value}' ORDER BY {ordering}")
        groups.put("group_table", "groups")
        groups.put("user_group_table", "user_group")
        groups.put("group_id", "_id")
        groups.put("user_group_id", "GroupId")
        groups.put("feed_type", "FeedType")
        return UrlUtils.buildQuery(groups, "feed_type_value", "UserGroups", "ordering", "Ordering")
    }

    open fun loadFirstPage(listener: InputRepository.ListCallback?) {
        // The first argument is the skip, matching loadNextPage. Results are observed on the main
        // thread; errors go to RequestResultCallback.USER_GROUPS_ERROR, not to the listener.
        Api.createApiService().getUserGroups(0, 10, 5)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ResultDispatcher(0, listener),
                        RequestResultCallback.USER_GROUPS_ERROR)
    }

    open fun loadNextPage(listener: InputRepository.ListCallback?) {
        // With nextPageIndex 1, skip is 10 and the index becomes 2; the following call uses skip
        // 20.
        val skip = 10 * this.nextPageIndex++
        Api.createApiService().getUserGroups(skip, 10, 5)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ResultDispatcher(skip, listener),
                        RequestResultCallback.USER_GROUPS_ERROR)
    }

    open inner class GroupCursorAdapter(cursor: Cursor?) : CursorAdapter<RecyclerView.ViewHolder>(cursor) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context).inflate(R.layout.content_item_group, parent, false)
            // Held weakly so holders do not keep the activity alive. The cast throws if the
            // activity is null or is not a BaseTelvodorActivity.
            val activityRef = WeakReference(this@GroupsListFragment.activity as BaseTelvodorActivity)
            // Only a GroupPostsListFragment asks its cards to page.
            val paging = this@GroupsListFragment is GroupPostsListFragment
            return app.browse.adapters.GroupCardViewHolder(inflater, activityRef, false, paging, GroupRefreshAction(this@GroupsListFragment))
        }

        override fun getItemCount(): Int {
            // A null cursor shows an empty list.
            return cursor?.count ?: 0
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder?, cursor: Cursor?) {
            val vh = holder as app.browse.adapters.GroupCardViewHolder?
            if (cursor != null) {
                synchronized(this@GroupsListFragment.lock) {
                    // Request the next page once one of the last five rows is bound
                    if (cursor.count > 5 && cursor.position >= cursor.count - 5 && this@GroupsListFragment.hasMore && !this@GroupsListFragment.isLoading) {
                        synchronized(this@GroupsListFragment.lock) {
                            // isLoading is set before the request so that the next bound rows see
                            // a load in flight.
                            this@GroupsListFragment.isLoading = true
                        }
                        this@GroupsListFragment.loadNextPage(GroupPagingListener(this@GroupsListFragment))
                    }
                }
                // A null holder skips binding.
                vh?.bind(cursor)
            }

        }
    }

    internal inner class GroupSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // The first item gets 8dp on top and the last 8dp at the bottom; with a single item
            // only the top inset applies because of the else-if. Every item gets 12dp on each
            // side.
            if (position == 0) {
                outRect.top = view.viewDpToPx(8)
            } else if (position == state.itemCount - 1) {
                outRect.bottom = view.viewDpToPx(8)
            }
            outRect.left = view.viewDpToPx(12)
            outRect.right = view.viewDpToPx(12)
        }
    }
}
