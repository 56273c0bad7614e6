package jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.R
import com.telvodor.android.activities.MainActivity
import com.telvodor.android.views.MainTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.App

@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {
    private fun follows(key: Long = 101) = App.storedUser(key).getAsJsonArray("_follows").map { it.asLong }

    /** Opens the browse tab and types [term] into its search box (in place, as a keyboard does); returns the list of sections. */
    private fun search(main: MainActivity, term: String): RecyclerView {
        main.findViewById<MainTabLayout>(R.id.main_tabs).getChildAt(MainActivity.BROWSE_INDEX).performClick()
        App.await("the browse screen") { main.findViewById<View?>(R.id.browseSearchTerms)?.isShown == true }
        main.findViewById<EditText>(R.id.browseSearchTerms).text.let { it.replace(0, it.length, term) }
        App.await("the results for $term") { App.visibleText(main).any { it.endsWith("Results for $term") } }
        return main.findViewById(R.id.browseList)
    }

    private fun sectionTitles(list: RecyclerView) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.browseSectionTitle)?.text?.toString() }

    /** The card titled [title] in the browse sections. */
    private fun card(main: MainActivity, title: String): View {
        var found: View? = null
        App.await("the card $title") {
            found = App.recyclerViews(main.findViewById(R.id.browseList)).flatMap { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
                .firstOrNull { it.findViewById<TextView?>(R.id.content_item_title)?.text?.toString() == title }
            found != null
        }
        return found!!
    }

    /** J27: typing a term in the browse tab shows the server's matching sections; a person card's follow button reaches the server. */
    @Test
    fun searchShowsMatchingSectionsAndFollowsAPerson() {
        val main = App.signIn()
        val list = search(main, "Engineering")
        App.await("the pathway and plan sections") { sectionTitles(list).containsAll(listOf("Pathways", "Plans")) }
        assertTrue(App.visibleText(main).contains("Engineering foundations"))

        search(main, "Ben")
        val ben = card(main, "Ben Okafor")
        val follow = ben.findViewById<TextView>(R.id.content_item_follow_button_text)
        assertEquals("Following", follow.text.toString())
        ben.findViewById<View>(R.id.content_item_follow_button).performClick()
        App.await("the unfollow to reach the server") { 102L !in follows() }
        assertEquals("Follow", follow.text.toString())
        ben.findViewById<View>(R.id.content_item_follow_button).performClick()
        App.await("the follow to reach the server") { 102L in follows() }
    }

    /** J46: a notification's avatar and a person card open that user's profile; its follow button unfollows and follows again on the server; a private profile shows locked. */
    @Test
    fun otherUsersProfileFollows() {
        val main = App.signIn()
        // The avatar of Ben's notification (the only one that names him here) opens his profile as the server has it.
        main.findViewById<MainTabLayout>(R.id.main_tabs).getChildAt(MainActivity.NOTIFICATIONS_INDEX).performClick()
        var row: View? = null
        App.await("Ben's notification") {
            row = main.findViewById<RecyclerView?>(R.id.notifications)?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
                ?.firstOrNull { it.findViewById<TextView?>(R.id.message)?.text?.contains("Ben Okafor") == true }
            row != null
        }
        row!!.findViewById<View>(R.id.avatar).performClick()
        App.await("Ben's profile from the notification") { main.findViewById<TextView?>(R.id.profile_follow_button_text)?.run { isShown && text.toString() == "Following" } == true }
        assertEquals("Ben Okafor", main.findViewById<TextView>(R.id.profile_name).text.toString())
        main.onBackPressed()
        search(main, "Ben")
        card(main, "Ben Okafor").findViewById<View>(R.id.content_item_card).performClick()
        App.await("Ben's profile") { main.findViewById<View?>(R.id.profile_follow_button)?.isShown == true }
        // The profile as the server has it, then Ben's collection (loaded after it), are in before the button is pressed.
        App.await("Ben's collection") { (main.findViewById<RecyclerView?>(R.id.profile_collection)?.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Ben Okafor", main.findViewById<TextView>(R.id.profile_name).text.toString())
        val button = main.findViewById<View>(R.id.profile_follow_button)
        val text = main.findViewById<TextView>(R.id.profile_follow_button_text)
        assertEquals("Following", text.text.toString())
        button.performClick()
        App.await("the unfollow to reach the server") { 102L !in follows() }
        assertEquals("Follow", text.text.toString())
        button.performClick()
        App.await("the follow to reach the server") { 102L in follows() }

        // Carol's profile is private: the server refuses it and the locked view takes the profile's place.
        main.onBackPressed()
        search(main, "Carol")
        card(main, "Carol Ngata").findViewById<View>(R.id.content_item_card).performClick()
        App.await("the private profile") { main.findViewById<View?>(R.id.profile_back_private)?.isShown == true }
    }

    /** The full list that the "View all" of the section titled [title] opens. */
    private fun viewAll(main: MainActivity, list: RecyclerView, title: String): RecyclerView {
        App.await("the section $title") { sectionTitles(list).contains(title) }
        val section = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.browseSectionTitle)?.text?.toString() == title }
        section.findViewById<View>(R.id.browseSectionViewAll).performClick()
        App.await("the full list") { main.findViewById<RecyclerView?>(R.id.contentList)?.let { App.recyclerViews(it).any { rv -> rv.childCount > 0 } } == true }
        return main.findViewById(R.id.contentList)
    }

    /** J28: a section's "View all" opens the list of all results of that type and pages through them; the search does not run again over the pages. */
    @Test
    fun viewAllOfAType() {
        val main = App.signIn()
        for (n in 1..23) App.store("inputs").add(com.google.gson.JsonParser.parseString("""{"InputId": ${9100 + n}, "InputType": "Article", "Title": "Origami fold $n"}"""))
        val all = viewAll(main, search(main, "Engineering"), "Pathways")
        fun titles() = (0 until all.childCount).mapNotNull { all.getChildAt(it).findViewById<TextView?>(R.id.pathway_title)?.text?.toString() }
        App.await("only the matching pathway, not ${titles()}") { titles() == listOf("Engineering foundations") }
        assertEquals("Pathways", main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title.toString())
        main.onBackPressed()

        val articles = viewAll(main, search(main, "origami"), "Articles")
        fun count(): Int {
            articles.scrollToPosition((articles.adapter?.itemCount ?: 1) - 1)
            articles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            articles.layout(0, 0, 1080, 1920)
            return articles.adapter?.itemCount ?: 0
        }
        // Page two comes in at once; the list then waits past the search box's 300 ms pause, after which a second
        // search of the same text would put its first page in place of the rows paged in.
        App.await("the second page") { count() >= 20 }
        val pause = System.currentTimeMillis() + 1500
        App.await("the pause") { System.currentTimeMillis() > pause }
        App.await("all 23 articles, not ${count()}", 5000) { count() == 23 }
        main.onBackPressed()
        assertEquals("origami", main.findViewById<EditText>(R.id.browseSearchTerms).text.toString())
    }

    /** J29: the filter screen offers the types found; turning one off takes its section out; external content (result 2) re-runs the search. */
    @Test
    fun filterContentTypes() {
        val main = App.signIn()
        val list = search(main, "Engineering")
        App.await("the pathway and plan sections") { sectionTitles(list).containsAll(listOf("Pathways", "Plans")) }
        main.findViewById<View>(R.id.browseFilter).performClick()
        val started = org.robolectric.Shadows.shadowOf(main).nextStartedActivityForResult
        val filter = org.robolectric.Robolectric.buildActivity(com.telvodor.android.activities.FilterActivity::class.java, started.intent).setup().get()
        assertTrue(filter.findViewById<View>(R.id.filterPathway).isShown)
        assertTrue(filter.findViewById<View>(R.id.filterTarget).isShown)
        assertTrue(!filter.findViewById<View>(R.id.filterVideo).isShown)
        filter.findViewById<android.widget.CheckBox>(R.id.filterPathwayCheckBox).performClick()
        filter.onBackPressed()
        org.robolectric.Shadows.shadowOf(main).receiveResult(started.intent, org.robolectric.Shadows.shadowOf(filter).resultCode, null)
        App.await("the pathway section gone") { sectionTitles(list) == listOf("Plans") }

        // External content, after the org's warning, re-runs the search beyond the org's catalog, where plans are not offered.
        main.findViewById<View>(R.id.browseFilter).performClick()
        val again = org.robolectric.Shadows.shadowOf(main).nextStartedActivityForResult
        val filter2 = org.robolectric.Robolectric.buildActivity(com.telvodor.android.activities.FilterActivity::class.java, again.intent).setup().get()
        filter2.findViewById<View>(R.id.filterExternalSwitch).performClick()
        val warning = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("This content is outside Example Org.", warning.findViewById<TextView>(android.R.id.message)!!.text.toString())
        warning.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick()
        App.await("the plan filter hidden") { !filter2.findViewById<View>(R.id.filterTarget).isShown }
        filter2.onBackPressed()
        assertEquals(2, org.robolectric.Shadows.shadowOf(filter2).resultCode)
        org.robolectric.Shadows.shadowOf(main).receiveResult(again.intent, 2, null)
        App.await("the plan section gone") { sectionTitles(list).isEmpty() && App.visibleText(main).any { it.endsWith("Results for Engineering") } }
    }
}
