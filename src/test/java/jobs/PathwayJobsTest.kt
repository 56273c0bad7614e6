/*
 * Robolectric tests that drive the pathway screens from start to finish and then check the JSON
 * the server side holds. Each test signs in, builds an activity from an Intent extra, and taps
 * through rows, menus, bottom sheets and dialogs. It then reads App.store("pathways") or
 * App.storedUser() to see whether the app's calls took effect. Rows are found by laying out a
 * RecyclerView and matching the text of any TextView inside each child. Tests that change or
 * delete a pathway first add their own with ownPathway. Screens opened from another are picked up
 * with App.follow, and results go back with App.returnResult in the reverse order the screens
 * opened.
 */
package jobs

import android.app.Activity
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
import com.telvodor.android.Api
import com.telvodor.android.R
import com.telvodor.android.activities.AddToPathwayActivity
import com.telvodor.android.activities.CollaboratorSelectionActivity
import com.telvodor.android.activities.LessonAuthoringActivity
import com.telvodor.android.activities.PathwayAuthoringActivity
import com.telvodor.android.activities.PathwayLessonActivity
import com.telvodor.android.activities.PathwayLessonsActivity
import com.telvodor.android.activities.PathwaySectionsActivity
import com.telvodor.android.activities.PathwaysActivity
import com.telvodor.android.activities.SectionAuthoringActivity
import com.telvodor.android.activities.TopicTagSelectionActivity
import com.telvodor.android.model.Input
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
class PathwayJobsTest {
    /** A card's input, as the app holds it. */
    private fun input(type: String, id: Long): Input = Api.createApiService().getInput(type, id).toBlocking().first().body()!!

    /** A pathway as the app lists it among ada's pathways (authored, following or completed). */
    private fun pathwayInput(id: Long): Input {
        // Uses the same Api service the app uses and blocks for its first response, so the Input
        // is built the way the app would build it.
        val mine = Api.createApiService().getUserPathways(101).toBlocking().first().body()!!
        // Authored, enrolled and completed lists are searched as one, and first throws
        // NoSuchElementException if the id is in none of them, so the pathway must come back in
        // one of user 101's lists.
        return Input.from((mine.AuthoredPathways + mine.EnrolledPathways + mine.CompletedPathways).first { it.Id == id })
    }

    /**
     * Reads the stored JSON directly rather than through the app, so callers see what the server
     * holds; it returns null once a pathway is deleted, which the delete checks rely on.
     */
    private fun pathway(id: Long): JsonObject? = App.store("pathways").map { it.asJsonObject }.firstOrNull { it.get("Id").asLong == id }

    /** A pathway of ada's own on the server, for a job that changes it. */
    private fun ownPathway(id: Long, title: String): Input {
        // User 101 is the only author. Level /1/ has one lesson, /1/1/ "Only", holding items 1003
        // and 1004. Level /2/ has an empty lesson /2/1/.
        App.store("pathways").add(JsonParser.parseString("""{"Id": $id, "Title": "$title", "Summary": "S", "Description": "D", "AuthorKeys": [101],
            "PrivacyLevel": 1, "OrganizationId": 1, "Levels": [{"Node": "/1/", "Title": "First", "Lessons": [{"Node": "/1/1/", "Title": "Only",
            "Items": [{"Node": "/1/1/1/", "InputId": 1003, "IsRequired": true}, {"Node": "/1/1/2/", "InputId": 1004, "IsRequired": true}]}]},
            {"Node": "/2/", "Title": "Second", "Lessons": [{"Node": "/2/1/", "Title": "Other", "Items": []}]}]}"""))
        // The Input is read back through the API after the store has the new pathway, so
        // pathwayInput must find it among user 101's lists.
        return pathwayInput(id)
    }

    /** The row of the list [listId] that shows [text], once it shows. */
    private fun row(activity: Activity, listId: Int, text: String): View {
        // Expects a RecyclerView at listId; rows are searched among its attached children only.
        val list = activity.findViewById<RecyclerView>(listId)
        var found: View? = null
        // Measurement and layout run inside the check so each retry sees rows the adapter bound
        // after data arrived.
        App.await("a row \"$text\"") {
            // A RecyclerView creates no child views until it is measured and laid out. The
            // 1080-wide, up to 20000-tall spec lets many rows attach at once, so a row far down
            // the list still becomes a child.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 20000)
            // Matches exact full text in any TextView inside a row and returns the row's root, so
            // callers then find a touch area inside it.
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }
            found != null
        }
        // found is the value set by the check that ended the wait.
        return found!!
    }

    /**
     * Depth-first text of every TextView under v, hidden ones and EditTexts included.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text. The sequence stops
     * at the first match instead of searching the remaining children.
     */
    private fun withText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { withText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Chooses [title] in the bottom sheet that is showing. */
    private fun choose(title: String) = Home.choose(title)

    /**
     * Clicks the positive button of the most recent dialog, whether it is an appcompat or a
     * framework AlertDialog. Any other dialog type fails the cast.
     */
    private fun confirm() = when (val dialog = ShadowDialog.getLatestDialog()) {
        is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        else -> (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Flattens the lessons of every level, takes the one whose Node equals lesson, and returns its
     * items' InputIds in order; for the ownPathway data and "/1/1/" this gives [1003, 1004].
     */
    private fun items(pathway: JsonObject, lesson: String) = pathway.getAsJsonArray("Levels").flatMap { it.asJsonObject.getAsJsonArray("Lessons") }
        .map { it.asJsonObject }.first { it.get("Node").asString == lesson }.getAsJsonArray("Items").map { it.asJsonObject.get("InputId").asLong }

    /**
     * Passes the Input as the "pathway" extra. The other overload takes a ready Intent, such as
     * one carrying only "pathwayId".
     */
    private fun pathwayScreen(pathway: Input) = pathwayScreen(Intent().putExtra("pathway", pathway))

    private fun pathwayScreen(intent: Intent): PathwaysActivity {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        val screen = Robolectric.buildActivity(PathwaysActivity::class.java, intent).setup().get()
        // The pathway arrives asynchronously, so callers only get the screen once its pathway
        // field is set.
        App.await("the pathway") { screen.pathway != null }
        return screen
    }

    /** J21: add a card's content to a lesson of one's pathway; the pathway on the server holds it. */
    @Test
    fun addToAPathway() {
        App.signIn()
        // Article 1008 is fetched through the API as an Input and passed as the "input" extra.
        val add = Robolectric.buildActivity(AddToPathwayActivity::class.java, Intent().putExtra("input", input("article", 1008))).setup().get()
        // The click goes to the row's touch area, not its root, and opens the sections of pathway
        // "Writing well".
        row(add, R.id.simple_list, "Writing well").findViewById<View>(R.id.simple_list_item_touch_area).performClick()
        val sections = App.follow(add, PathwaySectionsActivity::class.java)
        row(sections, R.id.simple_list, "Start").findViewById<View>(R.id.simple_list_item_touch_area).performClick()
        val lessons = App.follow(sections, PathwayLessonsActivity::class.java)
        row(lessons, R.id.simple_list, "Read").findViewById<View>(R.id.simple_list_item_touch_area).performClick()
        // Reads stored pathway 3002 directly and waits until lesson /1/1/ lists 1008, so it passes
        // only once the app's add request has reached the server.
        App.await("the item in the pathway on the server") { 1008L in items(pathway(3002)!!, "/1/1/") }
        // Results travel back innermost first: lessons to sections, then sections to the add
        // screen. The add screen is only expected to finish after both.
        App.returnResult(sections, lessons)
        App.returnResult(add, sections)
        assertTrue(add.isFinishing)
    }

    /** The items of [screen]'s menu, as its toolbar shows them. */
    private fun menu(screen: PathwaysActivity): List<Int> {
        val menu = screen.findViewById<androidx.appcompat.widget.Toolbar>(R.id.pathway_toolbar).menu
        // Only visible items count, so items the screen hides for non-authors are treated as
        // absent.
        return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
    }

    /**
     * J30: view a pathway opened by its id and unfollow / follow it; the server keeps ada's following. Its menu saves it
     * (and only its author's also edits and deletes).
     */
    @Test
    fun viewAndFollowAPathway() {
        App.signIn()
        // The test expects the signed-in user to edit and delete pathway 3002, and only to save
        // and report pathway 3001.
        val own = pathwayScreen(Intent().putExtra("pathwayId", 3002L))
        assertTrue(menu(own).containsAll(listOf(R.id.menu_save, R.id.menu_edit, R.id.menu_delete)))
        val screen = pathwayScreen(Intent().putExtra("pathwayId", 3001L))
        assertTrue(menu(screen).let { R.id.menu_save in it && R.id.menu_report in it && R.id.menu_edit !in it && R.id.menu_delete !in it })
        shadowOf(screen).clickMenuItem(R.id.menu_save)
        // A save shows up on the server as an entry with InputId 3001 in the stored user's _queue.
        App.await("the save on the server") { App.storedUser().getAsJsonArray("_queue").any { it.asJsonObject.get("InputId").asLong == 3001L } }
        assertTrue(R.id.menu_saved in menu(screen))
        assertTrue(App.visibleText(screen).containsAll(listOf("Engineering foundations", "Structures", "Bridges")))
        val button = screen.findViewById<TextView>(R.id.pathway_enroll_button_text)
        // Pathway 3001 starts as followed, so the first click unfollows and the second follows
        // again.
        assertEquals(screen.getString(R.string.following), button.text.toString())
        // Following is read from the stored user's _paths ids, not from the screen.
        fun following() = App.storedUser().getAsJsonArray("_paths").any { it.asLong == 3001L }
        screen.findViewById<View>(R.id.pathway_enroll_button).performClick()
        // Each label is checked only after the stored state has changed.
        App.await("the unfollow on the server") { !following() }
        assertEquals(screen.getString(R.string.follow), button.text.toString())
        screen.findViewById<View>(R.id.pathway_enroll_button).performClick()
        App.await("the follow on the server") { following() }
        assertEquals(screen.getString(R.string.following), button.text.toString())
    }

    /** J31: open a lesson of a pathway; the lesson screen shows its content. */
    @Test
    fun viewALesson() {
        App.signIn()
        val screen = pathwayScreen(pathwayInput(3001))
        // A lesson row opens from its header view, not from the row root.
        row(screen, R.id.pathway_navigation, "Bridges").findViewById<View>(R.id.pathway_lesson_header).performClick()
        val lesson = App.follow(screen, PathwayLessonActivity::class.java)
        App.await("the lesson's content") {
            App.visibleText(lesson).containsAll(listOf("Bridges", "Watch, then read.", "Bridges in five minutes", "Notes on the Analytical Engine"))
        }
    }

    /** J34: remove an item from a lesson of one's pathway; the server no longer holds it, nor the lesson screen. */
    @Test
    fun removeAnItemFromAPathway() {
        App.signIn()
        // Uses its own pathway 3934 so the removal changes no data other tests read.
        val screen = pathwayScreen(ownPathway(3934, "Removals"))
        row(screen, R.id.pathway_navigation, "Only").findViewById<View>(R.id.pathway_lesson_header).performClick()
        val lesson = App.follow(screen, PathwayLessonActivity::class.java)
        // "Clear Writing" is the card for item 1003, as the check below shows, and its menu touch
        // area opens a bottom sheet.
        row(lesson, R.id.lesson_collection, "Clear Writing").findViewById<View>(R.id.content_item_menu_touch_area).performClick()
        choose("Remove from pathway")
        confirm()
        // Lesson /1/1/ goes from [1003, 1004] to [1004].
        App.await("the item gone from the server") { items(pathway(3934)!!, "/1/1/") == listOf(1004L) }
        val list = lesson.findViewById<RecyclerView>(R.id.lesson_collection)
        // Waits for the remaining card to lay out before counting, so the adapter has already
        // dropped the removed item.
        row(lesson, R.id.lesson_collection, "Statistics for Everyone")
        assertEquals(1, list.adapter!!.itemCount)
        // Checks the attached rows as well as the adapter count, so a stale row still showing the
        // card fails the test.
        assertTrue((0 until list.childCount).none { texts(list.getChildAt(it)).contains("Clear Writing") })
    }

    /** J35: delete one's pathway from its menu; the server no longer holds it. */
    @Test
    fun deleteAPathway() {
        App.signIn()
        val screen = pathwayScreen(ownPathway(3935, "Doomed"))
        // clickMenuItem opens a confirmation, and confirm() accepts it.
        shadowOf(screen).clickMenuItem(R.id.menu_delete)
        confirm()
        // pathway returns null once no stored entry has Id 3935.
        App.await("the pathway gone from the server") { pathway(3935) == null }
    }

    /** J33: create a section and a lesson in it, rename the section, delete it; the server follows each step. */
    @Test
    fun sectionsAndLessons() {
        App.signIn()
        // The returned Input is not needed: the add screen lists pathway 3933 by its title,
        // "Sections".
        ownPathway(3933, "Sections")
        val add = Robolectric.buildActivity(AddToPathwayActivity::class.java, Intent().putExtra("input", input("article", 1008))).setup().get()
        row(add, R.id.simple_list, "Sections").findViewById<View>(R.id.simple_list_item_touch_area).performClick()
        val sections = App.follow(add, PathwaySectionsActivity::class.java)
        // The create row answers on its own create touch area, not the ordinary item touch area.
        row(sections, R.id.simple_list, sections.getString(R.string.create_section)).findViewById<View>(R.id.simple_list_item_create_touch_area).performClick()
        val newSection = App.follow(sections, SectionAuthoringActivity::class.java)
        newSection.findViewById<EditText>(R.id.simple_list_item_name).setText("Third")
        newSection.findViewById<EditText>(R.id.simple_list_item_description).setText("Last part")
        newSection.findViewById<View>(R.id.simple_list_item_create).performClick()
        // Re-reads the stored pathway on each call, so every await sees the latest levels.
        fun levels() = pathway(3933)!!.getAsJsonArray("Levels").map { it.asJsonObject }
        App.await("the section on the server") { levels().any { it.get("Title").asString == "Third" } }
        // Returns the new section's result to the sections screen, so "Third" can be found there
        // next.
        App.returnResult(sections, newSection)

        row(sections, R.id.simple_list, "Third").findViewById<View>(R.id.simple_list_item_touch_area).performClick()
        val lessons = App.follow(sections, PathwayLessonsActivity::class.java)
        // A lesson is created inside the "Third" section the previous step added.
        row(lessons, R.id.simple_list, lessons.getString(R.string.create_lesson)).findViewById<View>(R.id.simple_list_item_create_touch_area).performClick()
        val newLesson = App.follow(lessons, LessonAuthoringActivity::class.java)
        newLesson.findViewById<EditText>(R.id.simple_list_item_name).setText("Wrap up")
        newLesson.findViewById<View>(R.id.simple_list_item_create).performClick()
        // The lesson counts only if it sits under the level titled "Third", not just anywhere in
        // the pathway.
        App.await("the lesson on the server") {
            levels().first { it.get("Title").asString == "Third" }.getAsJsonArray("Lessons").any { it.asJsonObject.get("Title").asString == "Wrap up" }
        }

        // On the pathway: rename the section, then delete it, through its menu.
        val screen = pathwayScreen(pathwayInput(3933))
        // Section rows on the pathway screen carry their own menu view.
        row(screen, R.id.pathway_navigation, "Third").findViewById<View>(R.id.pathway_section_menu).performClick()
        choose("Edit")
        val edit = App.follow(screen, SectionAuthoringActivity::class.java)
        // The edit screen opens with the section's current name already filled in.
        assertEquals("Third", edit.findViewById<EditText>(R.id.simple_list_item_name).text.toString())
        edit.findViewById<EditText>(R.id.simple_list_item_name).setText("Finale")
        edit.findViewById<View>(R.id.simple_list_item_create).performClick()
        App.await("the new name on the server") { levels().any { it.get("Title").asString == "Finale" } }
        App.returnResult(screen, edit)
        row(screen, R.id.pathway_navigation, "Finale").findViewById<View>(R.id.pathway_section_menu).performClick()
        // The delete option is matched by the app's own string resource rather than literal text.
        choose(screen.getString(R.string.delete))
        confirm()
        App.await("the section gone from the server") { levels().none { it.get("Title").asString == "Finale" } }
    }

    /** J32 + J36: create a pathway with a tag, a collaborator and a group picked in the pickers; the server holds it. */
    @Test
    fun createAPathway() {
        App.signIn()
        // An empty Intent opens the screen for a new pathway.
        val authoring = Robolectric.buildActivity(PathwayAuthoringActivity::class.java, Intent()).setup().get()
        // Create stays hidden until name and description are filled in.
        assertEquals(View.GONE, authoring.findViewById<View>(R.id.pathway_create).visibility)
        authoring.findViewById<EditText>(R.id.pathway_name).setText("Bridges for writers")
        authoring.findViewById<EditText>(R.id.pathway_description).setText("Structure in prose.")
        assertEquals(View.VISIBLE, authoring.findViewById<View>(R.id.pathway_create).visibility)

        // The tag picker returns the tags chosen.
        authoring.findViewById<View>(R.id.pathway_tags).performClick()
        val tags = App.follow(authoring, TopicTagSelectionActivity::class.java)
        tags.findViewById<EditText>(R.id.search_term).setText("Writ")
        var cell: View? = null
        // Tag cells are searched across the whole window, since they are not found through the row
        // helper.
        App.await("the tag \"Writing\"") { cell = withText(tags.window.decorView, "Writing"); cell != null }
        cell!!.performClick()
        // Leaving the picker with the cancel control still returns the chosen tag, as the count of
        // 1 below shows.
        tags.findViewById<View>(R.id.search_selection_cancel).performClick()
        App.returnResult(authoring, tags)
        assertEquals("1", authoring.findViewById<TextView>(R.id.pathway_tags_count).text.toString())

        // The collaborator picker returns ada and the person found.
        authoring.findViewById<View>(R.id.pathway_collaborators).performClick()
        val people = App.follow(authoring, CollaboratorSelectionActivity::class.java)
        people.findViewById<EditText>(R.id.search_term).setText("Ben")
        row(people, R.id.search_selection_list, "Ben Okafor").performClick()
        people.findViewById<View>(R.id.continue_container).performClick()
        App.returnResult(authoring, people)
        // A count of 2 is the signed-in user plus the person picked.
        assertEquals("2", authoring.findViewById<TextView>(R.id.pathway_collaborators_count).text.toString())

        // Visible to groups: create stays hidden until a group is picked in the group picker.
        authoring.findViewById<android.widget.Spinner>(R.id.pathway_visibility_spinner).setSelection(2)
        App.await("the groups row") {
            // measure(0, 0) measures with UNSPECIFIED specs, and layout places the window at 1080
            // by 1920, so a visibility change from the spinner takes effect.
            authoring.window.decorView.run { measure(0, 0); layout(0, 0, 1080, 1920) }
            authoring.findViewById<View>(R.id.pathway_visible_groups).visibility == View.VISIBLE
        }
        assertEquals(View.GONE, authoring.findViewById<View>(R.id.pathway_create).visibility)
        authoring.findViewById<View>(R.id.pathway_visible_groups).performClick()
        val groups = App.follow(authoring, com.telvodor.android.activities.GroupSelectionActivity::class.java)
        groups.findViewById<EditText>(R.id.search_term).setText("Eng")
        row(groups, R.id.search_selection_list, "Engineers").performClick()
        groups.findViewById<View>(R.id.continue_container).performClick()
        App.returnResult(authoring, groups)
        assertEquals("1", authoring.findViewById<TextView>(R.id.pathway_visible_groups_count).text.toString())
        assertEquals(View.VISIBLE, authoring.findViewById<View>(R.id.pathway_create).visibility)

        authoring.findViewById<View>(R.id.pathway_create).performClick()
        // Uses ?. on Title so stored pathways without a Title are skipped instead of throwing.
        fun created() = App.store("pathways").map { it.asJsonObject }.firstOrNull { it.get("Title")?.asString == "Bridges for writers" }
        App.await("the pathway on the server") { created() != null }
        // The screen finishes only after the create request; the wait before it confirms the
        // stored pathway exists.
        App.await("the authoring screen to close") { authoring.isFinishing }
        val p = created()!!
        assertEquals("Structure in prose.", p.get("Description").asString)
        assertEquals(listOf("Writing"), p.getAsJsonArray("TagNames").map { it.asString })
        // AuthorKeys {101, 102}: the signed-in user plus the collaborator picked.
        assertEquals(setOf(101L, 102L), p.getAsJsonArray("AuthorKeys").map { it.asLong }.toSet())
        assertEquals(listOf(1L), p.getAsJsonArray("GroupIds").map { it.asLong })

        // Editing one's pathway keeps its picture, which the app sends as a path on the server ("~/uploads/...").
        val own = ownPathway(3932, "Pictured")
        // Stored as a full URL on the test server; the final check expects the same string back
        // after the edit is saved.
        val picture = "${App.server.base}/uploads/p3932/pathway.jpg"
        // Set on the stored JSON before the screen opens, so the screen loads the pathway with its
        // picture.
        pathway(3932)!!.addProperty("ImageUrl", picture)
        val screen = pathwayScreen(own)
        shadowOf(screen).clickMenuItem(R.id.menu_edit)
        val edit = App.follow(screen, PathwayAuthoringActivity::class.java)
        // Saves without changing anything, so only the picture handling can alter ImageUrl.
        edit.findViewById<View>(R.id.pathway_create).performClick()
        App.await("the edit screen to close") { edit.isFinishing }
        assertEquals(picture, pathway(3932)!!.get("ImageUrl").asString)
    }
}
