/*
 * Robolectric tests for plans, which the app calls targets. Each test signs in, opens
 * TargetsActivity or TargetAuthoringActivity, and taps buttons, menus, bottom sheets and dialogs.
 * It then checks the JSON under App.store("targets") or the stored user's _targets. Views are
 * found by laying out the whole window and matching exact text, then walking up through parents to
 * reach the card or section that holds a given control. ownPlan adds a plan authored by user 101
 * for tests that change or delete one, and planScreen opens a plan by id and waits until it has
 * loaded.
 */
package jobs

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kennyc.bottomsheet.BottomSheet
import com.telvodor.android.R
import com.telvodor.android.activities.TargetAuthoringActivity
import com.telvodor.android.activities.TargetTagSelectionActivity
import com.telvodor.android.activities.TargetsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import support.App

/**
 * The Robolectric runner lets activities, views, menus and dialogs run on the JVM with no device.
 */
@RunWith(RobolectricTestRunner::class)
class PlanJobsTest {
    /**
     * Reads the stored plan whose TargetId equals id, or returns null once it is deleted.
     */
    private fun plan(id: Long): JsonObject? = App.store("targets").map { it.asJsonObject }.firstOrNull { it.get("TargetId").asLong == id }

    /**
     * Reads following from the stored user's _targets ids, not from the screen.
     */
    private fun following(id: Long) = App.storedUser().getAsJsonArray("_targets").any { it.asLong == id }

    /** A plan of ada's own on the server, for a job that changes it. */
    private fun ownPlan(id: Long, name: String) {
        // One section, "Reading", at node /1/, holding two resources: 1003 (Book) and 1004
        // (Course).
        App.store("targets").add(JsonParser.parseString("""{"TargetId": $id, "Name": "$name", "Description": "D", "PrivacyId": 1, "TargetType": "Target",
            "AuthorKeys": [101], "TagNames": [], "Sections": [{"ParentNode": "/1/", "Name": "Reading", "ResourceType": "Input"}],
            "Resources": [{"ReferenceType": "Book", "ReferenceId": 1003, "Node": "/1/"}, {"ReferenceType": "Course", "ReferenceId": 1004, "Node": "/1/"}]}"""))
    }

    /** The plan screen, opened by the id as the plan links do (LandingActivity passes "targetId"). */
    private fun planScreen(id: Long): TargetsActivity {
        // The id goes in as a String extra, not a Long.
        val screen = Robolectric.buildActivity(TargetsActivity::class.java, Intent().putExtra("targetId", id.toString())).setup().get()
        // The plan loads asynchronously, so callers only get the screen once its target field is
        // set.
        App.await("the plan") { screen.target != null }
        return screen
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text, stopping at the
     * first match.
     */
    private fun withText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { withText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Lays the screen out and waits for a view showing [text]; returns it. */
    private fun shown(screen: android.app.Activity, text: String): View {
        var found: View? = null
        App.await("\"$text\" on screen") {
            val root = screen.window.decorView
            // Measures the window at exactly 1080 by 1920 on each retry, so views bound after data
            // arrived are laid out and can be found.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            // Searches the whole window, so dialogs are not covered; they have their own decor
            // views.
            found = withText(root, text)
            found != null
        }
        return found!!
    }

    /** Chooses [title] in the bottom sheet that is showing. */
    private fun choose(title: String) = Home.choose(title)

    /**
     * Clicks the positive button of the latest dialog, whether it is an appcompat or a framework
     * AlertDialog.
     */
    private fun confirm() = when (val dialog = ShadowDialog.getLatestDialog()) {
        is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        else -> (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** J37: open a plan from its link and follow / unfollow it; the server keeps ada's following. */
    @Test
    fun viewAndFollowAPlan() {
        // Passes the signed-in activity and a /plan/4001 link on the organisation host to
        // openLink, which hands back the plan screen the link opened.
        val screen = App.openLink(App.signIn(), "${App.server.orgHost}/plan/4001", TargetsActivity::class.java)
        App.await("the plan") { screen.target != null }
        shown(screen, "New engineer plan")
        shown(screen, "Week one")
        shown(screen, "Bridges in five minutes")
        val label = screen.findViewById<TextView>(R.id.target_follow_label)
        // Plan 4001 starts unfollowed, so the first click follows it and the second unfollows it.
        assertEquals(screen.getString(R.string.follow), label.text.toString())
        screen.findViewById<View>(R.id.target_follow_button).performClick()
        App.await("the follow on the server") { following(4001) }
        assertEquals(screen.getString(R.string.following), label.text.toString())
        screen.findViewById<View>(R.id.target_follow_button).performClick()
        App.await("the unfollow on the server") { !following(4001) }
        // Unfollowing leaves the plan itself in the store.
        assertTrue(plan(4001) != null)
    }

    /** J38: create a plan with a tag from the picker, then edit its name from its menu; the server holds each. */
    @Test
    fun createAndEditAPlan() {
        App.signIn()
        val authoring = Robolectric.buildActivity(TargetAuthoringActivity::class.java, Intent()).setup().get()
        // Save stays hidden until the name and description are filled in.
        assertEquals(View.GONE, authoring.findViewById<View>(R.id.save_button).visibility)
        authoring.findViewById<EditText>(R.id.target_name).setText("Reading club")
        authoring.findViewById<EditText>(R.id.target_description).setText("Books each month.")
        // The save button appears asynchronously, hence a wait rather than an immediate check.
        App.await("the save button") { authoring.findViewById<View>(R.id.save_button).visibility == View.VISIBLE }

        authoring.findViewById<View>(R.id.tags_card).performClick()
        val tags = App.follow(authoring, TargetTagSelectionActivity::class.java)
        tags.findViewById<EditText>(R.id.search_term).setText("Writ")
        // shown searches the whole picker window, so the tag cell is found wherever the picker
        // lays it out.
        shown(tags, "Writing").performClick()
        // Leaving the picker with cancel still returns the chosen tag, as the count of 1 below
        // shows.
        tags.findViewById<View>(R.id.search_selection_cancel).performClick()
        App.returnResult(authoring, tags)
        assertEquals("1", authoring.findViewById<TextView>(R.id.tags_count).text.toString())

        // The autopopulate info button explains the switch in a dialog.
        authoring.findViewById<View>(R.id.autopopulate_info_button).performClick()
        // The info button opens an appcompat AlertDialog whose text must include the autopopulate
        // title; its positive button then dismisses it.
        val info = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(App.textUnder(info.window!!.decorView).contains(authoring.getString(R.string.dialog_autopopulate_title)))
        info.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        authoring.findViewById<View>(R.id.save_button).performClick()
        fun created() = App.store("targets").map { it.asJsonObject }.firstOrNull { it.get("Name")?.asString == "Reading club" }
        App.await("the plan on the server") { created() != null }
        // The id comes from the stored plan, since the server assigns it.
        val id = created()!!.get("TargetId").asLong
        assertEquals("Books each month.", created()!!.get("Description").asString)
        assertEquals(listOf("Writing"), created()!!.getAsJsonArray("TagNames").map { it.asString })
        // AuthorKeys is only [101], as no collaborators were picked.
        assertEquals(listOf(101L), created()!!.getAsJsonArray("AuthorKeys").map { it.asLong })

        // Made visible to the group Engineers (PrivacyId 2), the plan opens in the edit screen with that group.
        created()!!.addProperty("PrivacyId", 2)
        // GroupIds [1] is written straight into the stored plan, so the app has to load it.
        created()!!.add("GroupIds", JsonParser.parseString("[1]"))
        val screen = planScreen(id)
        shown(screen, "Reading club")
        shadowOf(screen).clickMenuItem(R.id.menu_edit)
        val edit = App.follow(screen, TargetAuthoringActivity::class.java)
        assertEquals("Reading club", edit.findViewById<EditText>(R.id.target_name).text.toString())
        // The group count arrives after the screen opens, so it is awaited.
        App.await("the plan's groups") { edit.findViewById<TextView>(R.id.groups_count).text.toString() == "1" }
        edit.findViewById<EditText>(R.id.target_name).setText("Reading circle")
        // Changing only the name makes save visible again.
        App.await("the save button") { edit.findViewById<View>(R.id.save_button).visibility == View.VISIBLE }
        edit.findViewById<View>(R.id.save_button).performClick()
        App.await("the new name on the server") { plan(id)!!.get("Name").asString == "Reading circle" }
        // The group set before the edit, [1], is still there after saving.
        assertEquals(listOf(1L), plan(id)!!.getAsJsonArray("GroupIds").map { it.asLong })
    }

    /** J39: remove an item from one's plan through the card's menu, then delete the plan; the server follows. */
    @Test
    fun removeAPlanItemAndDeleteThePlan() {
        App.signIn()
        // Uses its own plan 4939 so removing and deleting change no data other tests read.
        ownPlan(4939, "Short-lived")
        val screen = planScreen(4939)
        // Walks up from the "Clear Writing" text to the nearest ancestor that holds a menu touch
        // area, which is the card. first throws if no ancestor has one.
        val card = generateSequence(shown(screen, "Clear Writing")) { it.parent as? View }.first { it.findViewById<View>(R.id.content_item_menu_touch_area) != null }
        card.findViewById<View>(R.id.content_item_menu_touch_area).performClick()
        choose("Remove from plan")
        confirm()
        // Resource 1003 is gone; of the two, only 1004 should remain.
        App.await("the item gone from the server") { plan(4939)!!.getAsJsonArray("Resources").none { it.asJsonObject.get("ReferenceId").asLong == 1003L } }
        assertEquals(1, plan(4939)!!.getAsJsonArray("Resources").size())

        shadowOf(screen).clickMenuItem(R.id.menu_delete)
        confirm()
        // plan returns null once no stored entry has TargetId 4939.
        App.await("the plan gone from the server") { plan(4939) == null }
    }

    /** J40: view all of a plan's section; the list shows the section's items. */
    @Test
    fun viewAllOfAPlanSection() {
        App.signIn()
        val screen = planScreen(4001)
        // Walks up from the "Week one" title to the nearest ancestor that holds a view-all
        // control.
        val section = generateSequence(shown(screen, "Week one")) { it.parent as? View }.first { it.findViewById<View>(R.id.browseSectionViewAll) != null }
        section.findViewById<View>(R.id.browseSectionViewAll).performClick()
        // The list that opens over the plan holds the section's two items.
        App.await("the section's list") {
            // Lays the window out again on each retry, so a list opened after the click is
            // measured and attached.
            screen.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
            // Skips the plan's own section list and its inline section lists, so only a newly
            // shown list counts. That list must show both item titles.
            App.recyclerViews(screen.window.decorView).any { rv ->
                rv.isShown && rv.id != R.id.target_sections && rv.id != R.id.browseSectionContentList &&
                    withText(rv, "Bridges in five minutes") != null && withText(rv, "Engineering foundations") != null
            }
        }
    }
}
