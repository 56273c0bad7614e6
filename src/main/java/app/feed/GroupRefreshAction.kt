/*
 * Refresh action given to group cards; it re-queries the group list and scrolls to the top.
 */
package app.feed

internal class GroupRefreshAction(private val fragment: app.feed.GroupsListFragment) : () -> Unit {
    override fun invoke() {
        app.feed.GroupsListFragment.Companion.refreshGroupCursor(this.fragment, true)
    }
}
