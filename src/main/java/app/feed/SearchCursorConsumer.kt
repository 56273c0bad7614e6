/*
 * Takes one emitted database query for a browse section, runs it, and shows the resulting cursor
 * in that section's list, filtered by the search term. If the list's adapter already matches the
 * tab's type, the cursor is swapped into it. Otherwise a new adapter is built for the tab type,
 * but only when the result has a row. It then sets whether "view all" shows and replaces the
 * section's stored cursor. The fragment's openCursors set is kept in step, adding the new cursor
 * and removing the old one.
 */
package app.feed

import android.app.Activity
import app.browse.adapters.FeedAdapter
import app.browse.adapters.GroupAdapter
import app.browse.adapters.OpportunityAdapter
import app.browse.adapters.PersonCursorAdapter
import app.browse.adapters.SearchFeedAdapter
import app.browse.adapters.TargetAdapter
import app.browse.adapters.TargetListAdapter
import app.callbacks.BaseTelvodorActivity
import app.ui.hide
import app.ui.show
import storage.Database
import io.reactivex.functions.Consumer

internal class SearchCursorConsumer(
    val fragment: BrowseFragment, val holder: BrowseFragment.SectionViewHolder,
    val tab: BrowseFragment.BrowseItem,
    val search: String, val multiSelect: Boolean
) : Consumer<Any> {
    override fun accept(o: Any) {
        // Any emitted value that is not a Database.Query throws ClassCastException here.
        val cursorResult = o as Database.Query

        val activity: Activity? = fragment.activity

        // Returning before run() means no cursor is opened for an activity that is going away.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return

        val data = cursorResult.run()

        var resultMatchesType = false

        // Each adapter class matches one tab type. For example, a PersonCursorAdapter on a "Group"
        // tab gives false, which leads to a new GroupAdapter below. Any other adapter is cast to
        // FeedAdapter and matched on its feedType.
        val adapter = holder.contentList.adapter
        adapter.let {
            when (it) {
                null -> resultMatchesType = false
                is PersonCursorAdapter -> resultMatchesType = tab.type == "User"
                is TargetAdapter -> resultMatchesType = tab.type == "Target"
                is TargetListAdapter -> resultMatchesType = tab.type == "Directory"
                is GroupAdapter -> resultMatchesType = tab.type == "Group"
                is OpportunityAdapter -> resultMatchesType = tab.type == "Opportunity"
                else -> resultMatchesType = tab.type == (adapter as FeedAdapter).feedType
            }
        }

        if (resultMatchesType) {
            // This cast relies on every matched adapter class being a SearchFeedAdapter.
            val searchAdapter = holder.contentList.adapter as SearchFeedAdapter?
            searchAdapter?.searchTerms = search
            searchAdapter?.swapCursor(data)
        } else if (data != null && data.moveToFirst()) {
            val activity = fragment.activity

            // A non-BaseTelvodorActivity leaves the adapter and the stored cursor unchanged.
            if (activity !is BaseTelvodorActivity) return

            when (tab.type) {
                "Target" -> holder.contentList.adapter =
                        TargetAdapter(data, activity, search, true)
                "User" ->
                    holder.contentList.adapter =
                        PersonCursorAdapter(
                            data, activity.supportFragmentManager,
                            fragment.containerId, search, true
                        )
                "Group" ->
                    holder.contentList.adapter =
                        GroupAdapter(data, activity, search, true)
                "Opportunity" ->
                    holder.contentList.adapter =
                        OpportunityAdapter(data, search, activity, "Browse", true)
                "Directory" ->
                    holder.contentList.adapter =
                        TargetListAdapter(data, activity, search, true)
                else -> holder.contentList.adapter =
                    FeedAdapter(data, activity, tab.type, search, true, multiSelect)
            }
        }

        // More than two rows shows "view all": 3 rows shows it and 2 hides it. An empty or null
        // result leaves it as it was.
        if (data != null && data.moveToFirst()){
            if (data.count > 2)
                holder.viewAll.show()
            else
                holder.viewAll.hide()
        }

        // The previous cursor is dropped from openCursors and closed if still open. This way each
        // section tracks at most one cursor at a time.
        val existingCursor = holder.sectionCursor

        if (existingCursor != null) {
            fragment.openCursors.remove(existingCursor)

            if (!existingCursor.isClosed) {
                existingCursor.close()
            }
        }

        // Stored even when null, so the next call has nothing old to close.
        holder.sectionCursor = data

        if (data != null) {
            fragment.openCursors.add(data)
        }
    }
}
