/*
 * Tests the home tab's list pages, reaching them through the Home helper object, which finds
 * fragments and reads card titles out of their RecyclerViews. Home.page searches both the tabs
 * fragment's children and the activity's fragments, so it finds a page opened by a tab as well as
 * one pushed by a button. Robolectric does not lay out rows by itself, so Home.rows scrolls to
 * each position and forces a measure and layout before taking its view; titles and card build on
 * that. Tests sign in, open a tab, button or link, and poll with App.await until the expected
 * titles appear.
 */
package jobs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.AssignmentsListFragment
import app.feed.DueSoonFragment
import app.feed.FeedFragment
import app.feed.FeedsTabsFragment
import app.feed.InputFeedFragment
import app.feed.InputFeedFragment2
import app.feed.OpportunitiesListFragment
import app.feed.OverdueListFragment
import app.feed.RecommendationsFragment
import app.feed.SavedListFragment
import com.telvodor.android.R
import com.telvodor.android.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.App

/** Reaching the home tab's pages and cards, for the home and content-action jobs. */
internal object Home {
    /**
     * The tabs fragment is the child tagged "feeds" of the first FeedsTabContainerFragment; first
     * throws if there is no container, and the cast fails if the tag holds something else or
     * nothing.
     */
    fun tabs(main: MainActivity): FeedsTabsFragment {
        val container = main.supportFragmentManager.fragments.first { it is app.feed.FeedsTabContainerFragment }
        return container.childFragmentManager.findFragmentByTag("feeds") as FeedsTabsFragment
    }

    /**
     * Each InputFeedFragment's cards sit in the RecyclerView with id content_list; requireView
     * throws before the fragment has a view.
     */
    fun list(fragment: InputFeedFragment): RecyclerView = fragment.requireView().findViewById(R.id.content_list)

    /** The row views of [list], each bound by scrolling to it. */
    fun rows(list: RecyclerView): List<View> = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { i ->
        list.scrollToPosition(i)
        // A forced measure and layout at a fixed 1080 by 1920 makes the list bind the position it
        // just scrolled to. Without it, findViewHolderForAdapterPosition can return null and
        // mapNotNull drops the row. With no adapter, the item count is 0 and the result is empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(i)?.itemView
    }

    /**
     * Rows without an input_title view or text are skipped, so the title count can fall short of
     * the item count; the count checks in the tests rely on every card having a title.
     */
    fun titles(list: RecyclerView): List<String> = rows(list).mapNotNull { it.findViewById<TextView>(R.id.input_title)?.text?.toString() }

    /** The card titled [title] in [fragment]'s list, once it shows. */
    fun card(fragment: InputFeedFragment, title: String): View {
        // Set inside the await lambda so the matching row from the pass that met the condition is
        // kept.
        var found: View? = null
        App.await("the card $title") {
            // Rows are rebuilt on every poll, so a card that arrives late is found on a later
            // pass.
            found = rows(list(fragment)).firstOrNull { it.findViewById<TextView>(R.id.input_title)?.text?.toString() == title }
            found != null
        }
        // found is set in the same pass that made the condition true, so it is non-null here.
        return found!!
    }

    /** The home tab's list fragment of [type], once its tab or button has opened it. */
    fun <T : InputFeedFragment> page(main: MainActivity, type: Class<T>): T {
        var found: T? = null
        App.await("the ${type.simpleName} page") {
            // Only fragments that already have a view count, so a page that is added but not yet
            // created is passed over until it has one.
            found = (tabs(main).childFragmentManager.fragments + main.supportFragmentManager.fragments).filterIsInstance(type).firstOrNull { it.view != null }
            found != null
        }
        return found!!
    }

    fun feed(main: MainActivity): FeedFragment = page(main, FeedFragment::class.java)

    /** Chooses [title] on the bottom sheet a card's menu opened. */
    fun choose(title: String) {
        // A card's menu opens a BottomSheet dialog; the cast fails if the latest dialog is of any
        // other kind.
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.kennyc.bottomsheet.BottomSheet
        // Walks the view tree depth-first and collects ListViews, because the sheet's item list is
        // nested under its window's decor view.
        fun lists(v: View): List<android.widget.ListView> = when (v) {
            is android.widget.ListView -> listOf(v)
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
            else -> emptyList()
        }
        val items = lists(sheet.window!!.decorView).first()
        // Matches items by their toString; first throws if no item has that title.
        val position = (0 until items.adapter.count).first { items.adapter.getItem(it).toString() == title }
        // performItemClick with a null view still runs the list's item click listener for that
        // position and id.
        items.performItemClick(null, position, position.toLong())
    }
}

/** The home tab's lists: today, saved, recommendations, assigned learning, opportunities, one card. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * Delegates to Home so the tests below read as if the helpers were their own.
     */
    private fun tabs(main: MainActivity) = Home.tabs(main)
    private fun list(fragment: InputFeedFragment) = Home.list(fragment)
    private fun titles(list: RecyclerView) = Home.titles(list)
    private fun <T : InputFeedFragment> page(main: MainActivity, type: Class<T>) = Home.page(main, type)

    /** J9: after sign-in the Feed tab shows the server's today cards and the opportunity row. */
    @Test
    fun todayFeedShowsTheServersCards() {
        val main = App.signIn()
        val feed = Home.feed(main)
        App.await("the today cards") { titles(list(feed)).containsAll(listOf("Clear Writing", "Statistics for Everyone", "Leadership meetup")) }
        App.await("the opportunity row") { titles(list(feed)).any { it == "Mentor a new engineer" || it == "Statistics project" } }
    }

    /** J10: the Saved for Later tab lists the server's queue. */
    @Test
    fun savedTabListsTheQueue() {
        val main = App.signIn()
        tabs(main).tabLayout.getTabAt(1)!!.select()
        val saved = page(main, SavedListFragment::class.java)
        App.await("the saved card") { "Bridges in five minutes" in titles(list(saved)) }
    }

    /** J11: the Recommendations tab lists what others recommended to the user. */
    @Test
    fun recommendationsTabListsRecommendations() {
        val main = App.signIn()
        tabs(main).tabLayout.getTabAt(2)!!.select()
        val shared = page(main, RecommendationsFragment::class.java)
        App.await("the recommended card") { "The data podcast, episode 12" in titles(list(shared)) }
    }

    /** J12: the assigned-learning counts open the overdue, due-soon and all-assignments lists. */
    @Test
    fun assignedLearningButtonsOpenTheirLists() {
        // The extra assignment goes into the stored user's _recs array for the server to serve,
        // and finally removes it so later tests see the store as before.
        val recs = App.storedUser().getAsJsonArray("_recs")
        val dueSoon = com.google.gson.JsonParser.parseString("""{"Id": 8950, "InputId": 1002, "FromKey": 102, "RecommendationType": "RequiredLearning",
            "DateDue": "${java.time.Instant.now().plus(java.time.Duration.ofDays(2))}", "DateCreated": "2026-12-01T00:00:00Z"}""")
        recs.add(dueSoon)
        try {
            val main = App.signIn()
            val view = tabs(main).requireView()
            // The counts are read right after, so the buttons must be shown first.
            App.await("the assigned-learning buttons") { view.findViewById<View>(R.id.required_buttons).isShown }
            val overdueCount = view.findViewById<TextView>(R.id.overdue_count).text.toString()
            val totalCount = view.findViewById<TextView>(R.id.total_assignments_count).text.toString()

            view.findViewById<View>(R.id.overdue_button).performClick()
            val overdue = page(main, OverdueListFragment::class.java)
            App.await("the overdue card") { "Speaking without notes" in titles(list(overdue)) }
            // The overdue button's count must equal the number of titled rows in the overdue list.
            assertEquals(overdueCount, titles(list(overdue)).size.toString())
            // Popping the list brings back the tabs view, whose next button is clicked below.
            main.supportFragmentManager.popBackStackImmediate()

            view.findViewById<View>(R.id.due_soon_button).performClick()
            val soon = page(main, DueSoonFragment::class.java)
            App.await("the due-soon card") { "Bridges in five minutes" in titles(list(soon)) }
            // An overdue item must not also be listed as due soon.
            assertTrue("Speaking without notes" !in titles(list(soon)))
            main.supportFragmentManager.popBackStackImmediate()

            view.findViewById<View>(R.id.assignments_total_button).performClick()
            val all = page(main, AssignmentsListFragment::class.java)
            App.await("every assignment") { titles(list(all)).containsAll(listOf("Safety basics check", "Speaking without notes", "Bridges in five minutes")) }
            // The total button's count must match every titled row in the all-assignments list.
            assertEquals(totalCount, titles(list(all)).size.toString())
        } finally {
            recs.remove(dueSoon)
        }
    }

    /** J13: the opportunity card's "view all" lists the opportunities; tapping one opens it on the web with a content token. */
    @Test
    fun opportunitiesViewAllAndOpenOne() {
        val main = App.signIn()
        // Home.card waits until the feed shows a card titled "Statistics project" and returns its
        // row.
        val card = Home.card(Home.feed(main), "Statistics project")
        assertTrue(App.textUnder(card).containsAll(listOf("Statistics project", "Help analyse the survey.")))
        card.findViewById<View>(R.id.view_all_footer).performClick()
        val all = page(main, OpportunitiesListFragment::class.java)
        App.await("both opportunities") { titles(list(all)).containsAll(listOf("Mentor a new engineer", "Statistics project")) }
        // Back on the feed, the card is looked up again below rather than reusing the view held in
        // card.
        main.supportFragmentManager.popBackStackImmediate()

        Home.card(Home.feed(main), "Statistics project").findViewById<View>(R.id.input_title).performClick()
        var opened: android.content.Intent? = null
        // nextStartedActivity takes the intent off the queue, so the first non-null one is kept in
        // opened.
        App.await("the opportunity's page") { opened = shadowOf(main).nextStartedActivity; opened != null }
        assertEquals(android.content.Intent.ACTION_VIEW, opened!!.action)
        // The data string is URL-decoded before matching and must contain the path to opportunity
        // 5002; the raw string is the failure message.
        assertTrue(opened!!.dataString, android.net.Uri.decode(opened!!.dataString).contains("/opportunities#/opportunity/5002"))
    }

    /** J14: a link to one piece of content opens it on the home tab as one card fetched from the server. */
    @Test
    fun openOneContentCard() {
        val main = App.signIn()
        // Launches LandingActivity with a VIEW intent for an article link on the org host, as a
        // link tapped outside the app would; the signed-in main screen is then expected to show
        // the single card.
        org.robolectric.Robolectric.buildActivity(com.telvodor.android.activities.LandingActivity::class.java,
            android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(App.server.orgHost + "/articles?d=1001"))).setup()
        val single = page(main, InputFeedFragment2::class.java)
        // The list must hold exactly one card with that title.
        App.await("the article's card") { titles(list(single)) == listOf("Notes on the Analytical Engine") }
    }
}
