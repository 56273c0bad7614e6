/*
 * Drives the group screens under Robolectric and checks each action two ways: in what the views
 * show and in the test server's "groups" store, read through App. Every test signs in and reaches
 * a group, either from the home Groups tab through openGroupsTab or from a link through
 * openGroupLink. It then acts on the group's card or feed and polls with App.await until the store
 * and the views agree. The members helper reads the store directly, so membership checks see the
 * server's records rather than anything the app holds.
 */
package jobs

import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.telvodor.android.R
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import app.feed.GroupFeedFragment
import app.feed.GroupPostsListFragment
import support.App

@RunWith(RobolectricTestRunner::class)
class GroupJobsTest {
    /**
     * Finds the stored group whose GroupId matches and returns its Members as longs; first throws
     * if no stored group has that id, so callers must pass an id present in the store.
     */
    private fun members(groupId: Long): List<Long> =
        App.store("groups").map { it.asJsonObject }.first { it.get("GroupId").asLong == groupId }.getAsJsonArray("Members").map { it.asLong }

    private fun openGroupsTab(main: MainActivity) {
        val tabs = main.findViewById<TabLayout>(R.id.feed_tabs)
        // The Groups tab is at index 3, so selecting before all four tabs exist would make
        // getTabAt return null and the !! throw.
        App.await("the groups tab") { tabs.tabCount == 4 }
        tabs.getTabAt(3)!!.select()
        // Waits until the group list page exists and shows "Engineers", so later reads of the page
        // see loaded groups rather than an empty list.
        App.await("my groups") { main.findViewById<View?>(R.id.group_list_page)?.let { "Engineers" in App.textUnder(it) } == true }
    }

    /** J50: the home tab's Groups tab lists the groups the server has me in, and only those. */
    @Test
    fun groupsTabListsMyGroups() {
        val main = App.signIn()
        openGroupsTab(main)
        // Splits every stored group by whether user 101 is in its Members; each check goes back
        // through members, which looks the group up again by id.
        val (mine, others) = App.store("groups").map { it.asJsonObject }.partition { 101L in members(it.get("GroupId").asLong) }
        val shown = App.textUnder(main.findViewById(R.id.group_list_page))
        // The failure message is the shown text, so a failure prints what the page held; the page
        // must name every member group and no other group.
        assertTrue(shown.toString(), shown.containsAll(mine.map { it.get("Name").asString }) && others.none { it.get("Name").asString in shown })
        // The local database must agree: the join of groups and user_group rows with FeedType
        // 'UserGroups' has to count one row per member group, so a missing or extra row fails.
        TelvodorApplication.getDatabase().query("SELECT Name FROM groups, user_group WHERE groups._id=user_group.GroupId AND FeedType='UserGroups'").use {
            assertEquals(mine.size, it.count)
        }
    }

    /** Signed in, opens the link to group [id]; returns the new main screen and the group's card. */
    private fun openGroupLink(id: Long): Pair<MainActivity, View> {
        // The link is opened over a freshly signed-in MainActivity, and the MainActivity it leads
        // to is returned.
        val main = App.openLink(App.signIn(), "https://app.example/groups/$id", MainActivity::class.java)
        App.await("the group's card") { main.supportFragmentManager.fragments.any { it is GroupPostsListFragment && it.view != null } }
        // single throws unless exactly one GroupPostsListFragment is present, and requireView
        // throws if it has no view yet, which is why the await above comes first.
        return main to main.supportFragmentManager.fragments.filterIsInstance<GroupPostsListFragment>().single().requireView()
    }

    /** J51: a group link opens the group's card; leaving (after confirming) and joining again reach the server. */
    @Test
    fun leaveAndJoinAGroup() {
        val (main, group) = openGroupLink(1)
        // Group 1 starts with the user as a member, so the card shows joined and the first click
        // offers to leave.
        App.await("the group's card") { App.textUnder(group).containsAll(listOf("Engineers", main.getString(R.string.joined))) }
        val join = group.findViewById<View>(R.id.group_join_touch_area)
        join.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        App.await("the leave to reach the server") { 101L !in members(1) }
        App.await("the card to offer joining") { App.textUnder(group).contains(main.getString(R.string.join)) }

        // The second click on the same touch area joins; the test clicks no dialog here and awaits
        // the store directly.
        join.performClick()
        App.await("the join to reach the server") { 101L in members(1) }
        App.await("the card to show the membership") { App.textUnder(group).contains(main.getString(R.string.joined)) }
    }

    /** J51 rule: a members-only group takes a request to join, which the server holds as pending, and the card says so. */
    @Test
    fun requestToJoinAMembersOnlyGroup() {
        // Group 2 is members-only, so the card offers requestMembership instead of join.
        val (main, group) = openGroupLink(2)
        App.await("the offer to ask") { App.textUnder(group).containsAll(listOf("Book club", main.getString(R.string.requestMembership))) }
        group.findViewById<View>(R.id.group_join_touch_area).performClick()
        App.await("the request to reach the server") {
            // A request is expected in the group's Pending array, not in Members.
            App.store("groups").map { it.asJsonObject }.first { it.get("GroupId").asLong == 2L }.getAsJsonArray("Pending").any { it.asLong == 101L }
        }
        // The request must not also have made the user a member.
        assertTrue(101L !in members(2))
        assertTrue(App.textUnder(group).contains(main.getString(R.string.requestPending)))
    }

    /** J52: a member opens a group from the Groups tab, sees its feed and posts to it; the post reaches the server and shows. */
    @Test
    fun postToAGroupFeed() {
        val main = App.signIn()
        openGroupsTab(main)
        // findViewById returns the first group_card under the page, so the test opens whichever
        // group is listed first.
        main.findViewById<View>(R.id.group_list_page).findViewById<View>(R.id.group_card).performClick()
        App.await("the group feed") { main.supportFragmentManager.fragments.any { it is GroupFeedFragment && it.view != null } }
        val feed = main.supportFragmentManager.fragments.filterIsInstance<GroupFeedFragment>().single().requireView()
        App.await("the group's posts") { App.textUnder(feed).contains("Site visit on Friday.") }
        val box = feed.findViewById<EditText>(R.id.group_post_text)
        box.requestFocus()
        box.setText("Lunch at noon")
        feed.findViewById<View>(R.id.share_button_container).performClick()
        App.await("the post to reach the server") {
            // Checks only the store's first group, so the card clicked above must belong to that
            // group for the post to be found.
            App.store("groups")[0].asJsonObject.getAsJsonArray("Activities").any { it.asJsonObject.get("Comment")?.asString == "Lunch at noon" }
        }
        // A successful post is expected to empty the text box and show in the feed; both are
        // awaited in one condition.
        App.await("the post in the feed, the box emptied") { box.text.isEmpty() && App.textUnder(feed).contains("Lunch at noon") }
    }
}
