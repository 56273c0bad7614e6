package jobs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvodor.android.R
import com.telvodor.android.activities.MainActivity
import com.telvodor.android.activities.ProfileSettingsActivity
import com.telvodor.android.views.MainTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.App

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    /** Signs in and opens the profile tab. */
    private fun profileTab(): MainActivity {
        val main = App.signIn()
        main.findViewById<MainTabLayout>(R.id.main_tabs).getChildAt(MainActivity.PROFILE_INDEX).performClick()
        App.await("the profile tab") { main.findViewById<View?>(R.id.profile_settings_button)?.isShown == true }
        return main
    }

    /** The text shown inside the view with [id] (the fragment a profile button opened). */
    private fun textIn(main: MainActivity, id: Int): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        main.findViewById<View?>(id)?.let { walk(it) }
        return out
    }

    /** J45: the profile tab shows my name and counts as the server has them; its settings button opens profile settings. */
    @Test
    fun profileHubShowsCountsAndOpensSettings() {
        val main = profileTab()
        assertEquals("Ada Lovelace", main.findViewById<TextView>(R.id.profile_name).text.toString())
        val followers = App.store("users").count { u -> u.asJsonObject.getAsJsonArray("_follows").any { it.asLong == 101L } }
        assertEquals(followers.toString(), main.findViewById<TextView>(R.id.followers_count).text.toString())
        assertEquals(App.storedUser().getAsJsonArray("_follows").size().toString(), main.findViewById<TextView>(R.id.following_count).text.toString())
        assertEquals(App.storedUser().getAsJsonArray("TagNames").size().toString(), main.findViewById<TextView>(R.id.skill_count).text.toString())
        main.findViewById<View>(R.id.profile_settings_button).performClick()
        assertEquals(ProfileSettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** J47: the followers and following buttons list the people the server has following me and followed by me; a row's follow button reaches the server. */
    @Test
    fun followersAndFollowingList() {
        val main = profileTab()
        main.findViewById<View>(R.id.followers_button).performClick()
        App.await("my followers") { textIn(main, R.id.user_list).contains("Ben Okafor") }
        main.onBackPressed()
        App.await("the profile again") { main.findViewById<View?>(R.id.user_list) == null }
        main.findViewById<View>(R.id.following_button).performClick()
        App.await("the people I follow") { textIn(main, R.id.user_list).contains("Ben Okafor") }
        assertEquals(listOf("Ben Okafor", "Following"), textIn(main, R.id.user_list))
        // A row's button unfollows and follows again on the server.
        val follows = { App.storedUser().getAsJsonArray("_follows").map { it.asLong } }
        main.findViewById<View>(R.id.follower_follow_button).performClick()
        assertEquals("Follow", main.findViewById<TextView>(R.id.follower_follow_button_text).text.toString())
        // The list drops the row once the unfollow reaches the app's database: the server is awaited without running
        // the main thread, as a quick second tap comes, so the row is still there.
        val end = System.currentTimeMillis() + 30000
        while (102L in follows()) { assertTrue("the unfollow on the server", System.currentTimeMillis() < end); Thread.sleep(20) }
        main.findViewById<View>(R.id.follower_follow_button).performClick()
        App.await("the follow on the server") { 102L in follows() }
    }

    /** J48: the collection button lists what the server has as my completed items; removing one (after confirming) reaches the server. */
    @Test
    fun collectionListsCompletedItems() {
        val main = profileTab()
        main.findViewById<View>(R.id.collection_button).performClick()
        App.await("my collection") { textIn(main, R.id.profile_collection).contains("Notes on the Analytical Engine") }
        // The row's menu offers Remove; confirming takes the item out of the collection on the server.
        main.findViewById<View>(R.id.profile_collection).findViewById<View>(R.id.content_item_menu_touch_area).performClick()
        App.await("the menu") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        val remove = views(sheet.window!!.decorView).filterIsInstance<TextView>().first { it.text.toString() == "Remove" }
        (remove.parent as? android.widget.AdapterView<*>)?.let { list -> list.performItemClick(remove, list.getPositionForView(remove), 0) } ?: remove.performClick()
        App.await("the confirmation") { org.robolectric.shadows.ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        App.await("the item gone from the server") { App.storedUser().getAsJsonArray("_done").none { it.asJsonObject.get("InputId").asLong == 1001L } }
    }

    /** J49: the pathways and plans buttons list my pathways and plans from the server. */
    @Test
    fun pathwaysAndPlansList() {
        val main = profileTab()
        main.findViewById<View>(R.id.pathways_button).performClick()
        App.await("my pathways") { textIn(main, R.id.profile_pathways).contains("Engineering foundations") }
        main.onBackPressed()
        main.findViewById<View>(R.id.targets_button).performClick()
        App.await("my plans") { textIn(main, R.id.profile_targets).contains("Writing circle") }
    }
}
