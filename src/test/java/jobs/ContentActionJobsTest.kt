package jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.InputFeedFragment
import com.google.gson.JsonObject
import com.telvodor.android.R
import com.telvodor.android.activities.AddToTargetActivity
import com.telvodor.android.activities.PathwaysActivity
import com.telvodor.android.activities.RecommendMessageActivity
import com.telvodor.android.activities.RecommendPeopleActivity
import com.telvodor.android.activities.TargetsActivity
import com.telvodor.android.activities.TasksActivity
import com.telvodor.android.model.Input
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.App

/** What a person does with a content card: open it, complete, save, dismiss, recommend, add to a plan. */
@RunWith(RobolectricTestRunner::class)
class ContentActionJobsTest {
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun json(text: String): JsonObject = com.google.gson.JsonParser.parseString(text).asJsonObject
    private fun ids(list: String) = App.storedUser().getAsJsonArray(list).map { it.asJsonObject.get("InputId").asLong }

    /** J16: the complete button puts the item in the server's collection and the card, laid out again, shows it completed; pressing it again takes it out. */
    @Test
    fun markCompleteAndUndo() {
        val main = App.signIn()
        val feed = Home.feed(main)
        // The card as the list binds it again from its cursor (as after scrolling away and back); a completed card hides its save button.
        fun relaid(): View {
            Home.list(feed).adapter?.notifyDataSetChanged()
            return Home.card(feed, "Statistics for Everyone")
        }
        relaid().findViewById<View>(R.id.mark_complete_button).performClick()
        App.await("the item in the collection") { 1004L in ids("_done") }
        assertFalse("shown completed", relaid().findViewById<View>(R.id.save_for_later_button).isShown)
        relaid().findViewById<View>(R.id.mark_complete_button).performClick()
        App.await("the item out of the collection") { 1004L !in ids("_done") }
        assertTrue("shown not completed", relaid().findViewById<View>(R.id.save_for_later_button).isShown)
    }

    /** J17: save for later puts the item in the server's queue with a snackbar; unsaving takes it out. Each then reads the feed again, which binds the card as the server has it. */
    @Test
    fun saveForLaterAndUnsave() {
        val main = App.signIn()
        val feed = Home.feed(main)
        fun card() = Home.card(feed, "Leadership meetup")
        fun bound() = (Home.list(feed).getChildViewHolder(card()) as InputFeedFragment.InputItemViewHolder).input
        App.FeedReadHold { it.requestURI.path.let { path -> path.endsWith("/api/mobile/user/queue") || path.contains("/api/mobile/user/queue/") } }.use { hold ->
            card().findViewById<View>(R.id.save_for_later_button).performClick()
            App.await("the item in the queue") { 1005L in ids("_queue") }
            awaitSnackbar(main, R.string.saved_for_later)
            App.await("the feed read after the save, the card bound as saved") { hold.reads > hold.readsWhenAnswered && bound()?.isQueued == true }
            card().findViewById<View>(R.id.save_for_later_button).performClick()
            App.await("the item out of the queue") { 1005L !in ids("_queue") }
            App.await("the feed read after the unsave, the card bound as not saved") { hold.reads > hold.readsWhenAnswered && bound()?.isQueued != true }
        }
    }

    /** J18: Remove on a today card's menu drops the suggestion on the server and the card from the list. */
    @Test
    fun dismissTodayItem() {
        val main = App.signIn()
        val feed = Home.feed(main)
        val today = App.storedUser().getAsJsonArray("_today")
        val suggestion = today.first { it.asJsonObject.get("InputId").asLong == 1005L }
        try {
            Home.card(feed, "Leadership meetup").findViewById<View>(R.id.dots_menu).performClick()
            Home.choose("Remove")
            App.await("the suggestion gone from the server") { 1005L !in ids("_today") }
            App.await("the card gone from the list") { "Leadership meetup" !in Home.titles(Home.list(feed)) }
            // The browse tab's default search writes its rows of the same items anew; Remove still knows the suggestion.
            App.await("the browse tab's row") { com.telvodor.android.TelvodorApplication.getDatabase().query("SELECT _id FROM user_input WHERE RefInputId=1004 AND FeedType='Browse-Course'").use { it.count > 0 } }
            Home.card(feed, "Statistics for Everyone").findViewById<View>(R.id.dots_menu).performClick()
            Home.choose("Remove")
            App.await("the second suggestion gone from the server") { 1004L !in ids("_today") }
        } finally {
            if (1005L !in ids("_today")) today.add(suggestion)
        }
    }

    /** The activity [from] asked for last, and its intent. */
    private fun started(from: Activity): Intent {
        var intent: Intent? = null
        App.await("a screen started from ${from.javaClass.simpleName}") { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    /**
     * J15: tapping a card opens it: the org's own content through a content-token redirect, an external article in the browser, a task in TasksActivity, a pathway in
     * PathwaysActivity, a plan in TargetsActivity. J26: the task screen's complete button completes the task on the server.
     */
    @Test
    fun openContentAndCompleteATask() {
        val inputs = App.store("inputs")
        val today = App.storedUser().getAsJsonArray("_today")
        val planted = listOf(
            json("""{"InputId": 1901, "InputType": "Task", "Title": "File the expense report", "Summary": "Before Friday."}"""),
            json("""{"InputId": 3001, "InputType": "Pathway", "Title": "Engineering foundations", "Url": "https://content.example/pathways/3001"}"""),
            json("""{"InputId": 4002, "InputType": "Target", "Title": "Writing circle", "Url": "https://content.example/plans/4002"}"""),
            json("""{"InputId": 1902, "InputType": "Article", "Title": "An outside article", "Url": "https://elsewhere.example/outside"}"""))
        planted.forEachIndexed { i, input -> inputs.add(input); today.add(json("""{"Id": ${8901 + i}, "InputId": ${input.get("InputId")}}""")) }
        try {
            val main = App.signIn()
            val feed = Home.feed(main)
            Home.card(feed, "Clear Writing").findViewById<View>(R.id.input_title).performClick()
            val redirect = started(main).data!!
            assertEquals("/mobile/redirect", redirect.path)
            assertEquals("/books/1003&view=true", redirect.getQueryParameter("redirectUri"))

            Home.card(feed, "An outside article").findViewById<View>(R.id.input_title).performClick()
            assertEquals("https://elsewhere.example/outside", started(main).dataString)

            Home.card(feed, "Engineering foundations").findViewById<View>(R.id.input_title).performClick()
            val pathway = started(main)
            assertEquals(PathwaysActivity::class.java.name, pathway.component!!.className)
            assertEquals(3001L, pathway.getParcelableExtra<Input>("pathway")!!.inputId)

            Home.card(feed, "Writing circle").findViewById<View>(R.id.input_title).performClick()
            assertEquals(TargetsActivity::class.java.name, started(main).component!!.className)

            Home.card(feed, "File the expense report").findViewById<View>(R.id.input_title).performClick()
            // The task screen's preference stream is to be taken without an unhandled error.
            val errors = mutableListOf<Throwable>()
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler { errors.add(it) }
            val task = try {
                org.robolectric.Robolectric.buildActivity(TasksActivity::class.java, started(main)).setup().get()
            } finally {
                io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null)
            }
            assertEquals(emptyList<Throwable>(), errors)
            assertEquals("File the expense report", task.supportActionBar!!.title)
            task.findViewById<View>(R.id.input_action_touch_area).performClick()
            App.await("the task in the collection") { 1901L in ids("_done") }
            assertEquals(task.getString(R.string.completed), task.findViewById<TextView>(R.id.input_action).text.toString())
        } finally {
            planted.forEach { input -> inputs.remove(input) }
            today.removeAll { it.asJsonObject.get("Id").asLong in 8901L..8904L }
            App.storedUser().getAsJsonArray("_done").removeAll { it.asJsonObject.get("InputId").asLong == 1901L }
        }
    }

    /** J18 on the other lists: a recommendation is dismissed at once; assigned learning asks first, then drops the assignment. */
    @Test
    fun dismissRecommendationAndAssignedLearning() {
        val recs = App.storedUser().getAsJsonArray("_recs")
        val kept = recs.toList()
        fun recIds() = recs.map { it.asJsonObject.get("Id").asLong }
        try {
            val main = App.signIn()
            val tabs = Home.tabs(main)
            App.await("the assigned-learning buttons") { tabs.requireView().findViewById<View>(R.id.required_buttons).isShown }
            tabs.requireView().findViewById<View>(R.id.assignments_total_button).performClick()
            val assigned = Home.page(main, app.feed.AssignmentsListFragment::class.java)
            Home.card(assigned, "Safety basics check").findViewById<View>(R.id.dots_menu).performClick()
            Home.choose("Remove")
            assertTrue("asked first", 902L in recIds())
            (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            App.await("the assignment gone from the server") { 902L !in recIds() }
            main.supportFragmentManager.popBackStackImmediate()

            Home.tabs(main).tabLayout.getTabAt(2)!!.select()
            val shared = Home.page(main, app.feed.RecommendationsFragment::class.java)
            Home.card(shared, "The data podcast, episode 12").findViewById<View>(R.id.dots_menu).performClick()
            Home.choose("Remove")
            App.await("the recommendation gone from the server") { 901L !in recIds() }
        } finally {
            recs.removeAll { true }
            kept.forEach { recs.add(it) }
        }
    }

    /** Waits for the snackbar saying [text], with the main looper's clock running, so that one snackbar can give way to the next. */
    private fun awaitSnackbar(main: Activity, text: Int) = App.await("the snackbar " + main.getString(text)) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        App.visibleText(main).any { it.trim() == main.getString(text) }
    }

    private fun benRecs() = App.storedUser(102).getAsJsonArray("_recs") ?: com.google.gson.JsonArray()

    /** From the card titled [title], the recommend button, then Ben chosen on the people screen: the message screen. */
    private fun recommendToBen(main: Activity, title: String): Pair<RecommendPeopleActivity, RecommendMessageActivity> {
        Home.card(Home.feed(main as com.telvodor.android.activities.MainActivity), title).findViewById<View>(R.id.recommend_button).performClick()
        val people = App.follow(main, RecommendPeopleActivity::class.java)
        people.findViewById<EditText>(R.id.search_term).setText("Ben")
        val results = people.findViewById<RecyclerView>(R.id.search_selection_list)
        var ben: View? = null
        App.await("Ben in the results") {
            ben = Home.rows(results).firstOrNull { it.findViewById<TextView>(R.id.person_name)?.text?.startsWith("Ben") == true }
            ben != null
        }
        ben!!.findViewById<View>(R.id.person_row).performClick()
        people.findViewById<View>(R.id.continue_container).performClick()
        return people to App.follow(people, RecommendMessageActivity::class.java)
    }

    /** Sends the message screen, waits for Ben's [check]ed recommendation on the server and the snackbar [shown] back on [main], then clears what it left on the server. */
    private fun send(main: Activity, people: Activity, message: Activity, shown: Int, check: (JsonObject) -> Boolean) {
        val notifications = App.store("notifications")
        val before = notifications.toList()
        message.findViewById<View>(R.id.continue_container).performClick()
        try {
            App.await("the recommendation on the server") { benRecs().any { check(it.asJsonObject) } }
            App.returnResult(people, message)
            App.returnResult(main, people)
            awaitSnackbar(main, shown)
        } finally {
            benRecs().removeAll { check(it.asJsonObject) }
            notifications.removeAll { it !in before }
        }
    }

    /** J19: recommending a card to a colleague puts the recommendation in their list on the server. */
    @Test
    fun recommendToAColleague() {
        val main = App.signIn()
        val (people, message) = recommendToBen(main, "Clear Writing")
        message.findViewById<EditText>(R.id.recommend_message).setText("A good read")
        send(main, people, message, R.string.item_recommended) {
            it.get("InputId").asLong == 1003L && it.get("Comment").asString == "A good read" && it.get("RecommendationType").asString == "Recommendation"
        }
    }

    /** J19, assigning: a due date picked on the message screen makes it assigned learning with that date. */
    @Test
    fun assignWithADueDate() {
        val main = App.signIn()
        val (people, message) = recommendToBen(main, "Statistics for Everyone")
        assertTrue(message.findViewById<View>(R.id.recommend_date_container).isShown)
        message.findViewById<View>(R.id.recommend_date_selection).performClick()
        App.await("the date picker") { org.robolectric.shadows.ShadowDialog.getLatestDialog() is android.app.DatePickerDialog }
        val picker = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        val due = java.time.LocalDate.now().plusDays(10)
        picker.updateDate(due.year, due.monthValue - 1, due.dayOfMonth)
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        App.await("the assignment switched on by the date") { message.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.make_assignment_switch).isChecked }
        send(main, people, message, R.string.item_assigned) {
            it.get("InputId").asLong == 1004L && it.get("RecommendationType").asString == "RequiredLearning" &&
                it.get("DateDue")?.takeIf { d -> !d.isJsonNull }?.asString == due.atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toString()
        }
    }

    /** J20: Add to plan on a card's menu, then a plan: the plan on the server holds the item. */
    @Test
    fun addToAPlan() {
        val main = App.signIn()
        val feed = Home.feed(main)
        Home.card(feed, "Leadership meetup").findViewById<View>(R.id.dots_menu).performClick()
        Home.choose("Add to plan")
        val plans = App.follow(main, AddToTargetActivity::class.java)
        var row: View? = null
        App.await("the user's plan") {
            row = App.recyclerViews(plans.window.decorView).flatMap { Home.rows(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.target_name)?.text?.toString() == "Writing circle" }
            row != null
        }
        val plan = App.store("targets").map { it.asJsonObject }.first { it.get("TargetId").asLong == 4002L }
        try {
            row!!.findViewById<View>(R.id.target_touch_area).performClick()
            App.await("the item in the plan") { plan.getAsJsonArray("Resources").any { it.asJsonObject.get("ReferenceId").asLong == 1005L } }
        } finally {
            plan.getAsJsonArray("Resources").removeAll { it.asJsonObject.get("ReferenceId").asLong == 1005L }
        }
    }

    /** J23: a user who may not recommend gets Share on a card's menu: the system chooser with the title and URL. */
    @Test
    fun shareExternally() {
        val db = App.server.javaClass.getDeclaredField("db").apply { isAccessible = true }.get(App.server) as JsonObject
        val permissions = db.getAsJsonObject("org").getAsJsonObject("Permissions")
        permissions.addProperty("Recommend", false)
        try {
            val main = App.signIn()
            val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(main)
            App.await("the org's settings") { prefs.contains("canRecommend") && !prefs.getBoolean("canRecommend", true) }
            val plan = org.robolectric.Robolectric.buildActivity(TargetsActivity::class.java,
                Intent(main, TargetsActivity::class.java).putExtra("targetId", 4002L)).setup().get()
            var card: View? = null
            App.await("the plan's book card") {
                fun rows(v: View): List<View> = App.recyclerViews(v).flatMap { Home.rows(it) }.flatMap { listOf(it) + rows(it) }
                card = rows(plan.window.decorView).firstOrNull { row ->
                    row.findViewById<View>(R.id.content_item_menu_touch_area) != null &&
                        texts(row).contains("Clear Writing")
                }
                card != null
            }
            card!!.findViewById<View>(R.id.content_item_menu_touch_area).performClick()
            Home.choose("Share")
            val chooser = started(plan)
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("Clear Writing", send.getStringExtra(Intent.EXTRA_SUBJECT))
            assertEquals("https://content.example/books/clear-writing", send.getStringExtra(Intent.EXTRA_TEXT))
        } finally {
            permissions.addProperty("Recommend", true)
        }
    }
}
