package jobs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.feed.InputFeedFragment
import com.telvodor.android.Api
import com.telvodor.android.R
import com.telvodor.android.activities.FlagAsInappropriateActivity
import com.telvodor.android.activities.ReportProblemActivity
import com.telvodor.android.activities.TakeawayReplyActivity
import com.telvodor.android.activities.TakeawaysActivity
import com.telvodor.android.model.Input
import com.kennyc.bottomsheet.BottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import support.App

/** The takeaways screens as the jobs reach them. Each job is a test class of its own (so a JVM of its own). */
abstract class TakeawayScreens {
    /** The input as the app holds it on a card: downloaded and kept in the app's database, as a feed keeps its cards. */
    protected fun input(type: String, id: Long): Input =
        Api.createApiService().getInput(type, id).toBlocking().first().body()!!.also { app.feed2.InputRepository.saveInput(it) }

    protected fun comment(id: Long) = App.store("comments").map { it.asJsonObject }.firstOrNull { it.get("Id").asLong == id }

    /** Chooses [title] in the bottom sheet that is showing. */
    protected fun choose(title: String) {
        val sheet = ShadowDialog.getLatestDialog() as BottomSheet
        Home.choose(title)
        App.await("the sheet to close") { !sheet.isShowing }
    }

    /** The row of the takeaway with [id], or of the first whose text is [text], on the takeaways screen. */
    protected fun row(screen: TakeawaysActivity, text: String? = null, id: Long? = null): View {
        val list = screen.findViewById<RecyclerView>(R.id.takeaway_list)
        var found: View? = null
        App.await("a takeaway row ${text ?: id}") {
            list.measure(0, 0); list.layout(0, 0, 1080, 5000)
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                val c = (list.getChildViewHolder(it) as? TakeawaysActivity.TakeawayViewHolder)?.comment
                c != null && (if (id != null) c.id?.toLong() == id else c.getComment(null).toString() == text)
            }
            found != null
        }
        return found!!
    }
}

@RunWith(RobolectricTestRunner::class)
class TakeawayJobsTest : TakeawayScreens() {
    /** J22: report a problem with a card's content; the server holds the report. */
    @Test
    fun reportAProblem() {
        App.signIn()
        val article = input("article", 1001)
        val screen = Robolectric.buildActivity(ReportProblemActivity::class.java,
            Intent().putExtra("input", article).putExtra("source", "Feed")).setup().get()
        screen.findViewById<View>(R.id.continue_container).performClick()
        App.await("the report on the server") { App.store("reports").size() > 0 }
        val report = App.store("reports")[0].asJsonObject.getAsJsonObject("Report")
        assertEquals(1001, report.get("itemInfo").asLong)
        assertEquals("Article", report.get("itemType").asString)
        assertEquals("Feed", report.get("source").asString)
        App.await("the screen to close") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }
}

@RunWith(RobolectricTestRunner::class)
class TakeawayCommentsJobTest : TakeawayScreens() {
    /** J24: takeaways - post one from a today card's box and edit it on its takeaways screen, then on another's post one, edit one's own reply, like and unlike, reply, delete. */
    @Test
    fun takeaways() {
        val main = App.signIn()
        // From a today card's box: the card then shows the takeaway and offers no box for a second one.
        val feed = Home.feed(main)
        fun card() = Home.card(feed, "Clear Writing")
        fun box() = (Home.list(feed).getChildViewHolder(card()) as InputFeedFragment.InputItemViewHolder).takeawayEditor
        App.await("the card's takeaway box") { box().container.isShown }
        val box = box()
        box.editText.setText("Worth a second read.")
        box.sendButton.performClick()
        App.await("the card's takeaway on the server") {
            App.store("comments").any { it.asJsonObject.get("Comment").asString == "Worth a second read." && it.asJsonObject.get("ContentId").asLong == 1003L }
        }
        App.await("the takeaway on the card") {
            card().findViewById<TextView>(R.id.takeaway_comment_text).run { isShown && text.toString() == "Worth a second read." } &&
                !card().findViewById<View>(R.id.takeaway_add_row).isShown
        }

        // Edit it on the card's takeaways screen; the server holds the edit until the today feed has been read (at most 3 s), as a slow answer
        // may be. The feed reads the card again once the edit is stored, and the screen keeps the edit.
        val mine = App.store("comments").map { it.asJsonObject }.first { it.get("Comment").asString == "Worth a second read." }.get("Id").asLong
        val cardInput = (Home.list(feed).getChildViewHolder(card()) as InputFeedFragment.InputItemViewHolder).input
        val cardScreen = Robolectric.buildActivity(TakeawaysActivity::class.java, Intent().putExtra("input", cardInput)).setup().get()
        App.FeedReadHold { it.requestMethod == "PUT" && it.requestURI.path.contains("/api/mobile/comments/") }.use { hold ->
            row(cardScreen, id = mine).findViewById<View>(R.id.takeaway_comment_edit).performClick()
            cardScreen.replyInput!!.editText.setText("Worth a third read.")
            cardScreen.replyInput!!.sendButton.performClick()
            App.await("the card's edit on the server") { comment(mine)!!.get("Comment").asString == "Worth a third read." }
            App.await("the feed read after the edit") { hold.reads > hold.readsWhenAnswered }
        }
        Thread.sleep(800)
        row(cardScreen, "Worth a third read.")

        val screen = Robolectric.buildActivity(TakeawaysActivity::class.java, Intent().putExtra("input", input("article", 1001))).setup().get()
        row(screen, "The part on loops is still fresh.")

        // Post a takeaway.
        val replyInput = screen.replyInput!!
        App.await("the takeaway field") { replyInput.container.visibility == View.VISIBLE }
        replyInput.editText.setText("Babbage would approve.")
        replyInput.sendButton.performClick()
        App.await("the takeaway on the server") { App.store("comments").any { it.asJsonObject.get("Comment").asString == "Babbage would approve." } }
        val posted = App.store("comments").map { it.asJsonObject }.first { it.get("Comment").asString == "Babbage would approve." }
        assertEquals(1001, posted.get("ContentId").asLong)
        row(screen, "Babbage would approve.")

        // Edit one's own takeaway (the reply 202 is ada's).
        row(screen, id = 202).findViewById<View>(R.id.takeaway_comment_edit).performClick()
        replyInput.editText.setText("Agreed, fully.")
        replyInput.sendButton.performClick()
        App.await("the edit on the server") { comment(202)!!.get("Comment").asString == "Agreed, fully." }

        // Unlike and like again Ben's takeaway 201, which ada has liked.
        val like = row(screen, "The part on loops is still fresh.").findViewById<TextView>(R.id.takeaway_comment_like)
        assertEquals(screen.getString(R.string.liked), like.text.toString())
        like.performClick()
        App.await("the unlike on the server") { comment(201)!!.getAsJsonArray("Likes").none { it.asLong == 101L } }
        row(screen, "The part on loops is still fresh.").findViewById<TextView>(R.id.takeaway_comment_like).performClick()
        App.await("the like on the server") { comment(201)!!.getAsJsonArray("Likes").any { it.asLong == 101L } }

        // Reply to Ben's takeaway on the reply screen.
        row(screen, "The part on loops is still fresh.").findViewById<View>(R.id.takeaway_comment_reply).performClick()
        val reply = App.follow(screen, TakeawayReplyActivity::class.java)
        val field = reply.findViewById<android.view.ViewGroup>(R.id.takeaway_add_row)
        val edit = (field.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView
        edit.text = "And the cards."
        ((field.getChildAt(0) as android.view.ViewGroup).getChildAt(1)).performClick()
        App.await("the reply on the server") { App.store("comments").any { it.asJsonObject.get("Comment").asString == "And the cards." } }
        val replied = App.store("comments").map { it.asJsonObject }.first { it.get("Comment").asString == "And the cards." }
        assertEquals(201, replied.get("ParentId").asLong)
        assertEquals("The part on loops is still fresh.", comment(201)!!.get("Comment").asString)

        // Delete one's own takeaway through its menu.
        val id = posted.get("Id").asLong
        row(screen, "Babbage would approve.").findViewById<View>(R.id.takeaway_menu_touch_area).performClick()
        choose(screen.getString(R.string.delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        App.await("the takeaway gone from the server") { comment(id) == null }
    }
}

@RunWith(RobolectricTestRunner::class)
class FlagTakeawayJobTest : TakeawayScreens() {
    /** J25: flag a takeaway as inappropriate; the server marks it and the screen shows it as reported. */
    @Test
    fun flagTakeawayAsInappropriate() {
        // The article is also on ada's home feed, which the flag reloads.
        App.storedUser().getAsJsonArray("_today").add(com.google.gson.JsonParser.parseString("""{"Id": 9252, "InputId": 1008}"""))
        Home.card(Home.feed(App.signIn()), "Speaking without notes")
        // Ben's takeaway on another article, so that the other jobs' takeaways stay as they are.
        App.store("comments").add(com.google.gson.JsonParser.parseString(
            """{"Id": 9251, "ContentId": 1008, "ContentType": "Article", "Comment": "Notes are a crutch.", "UserProfileKey": 102, "DateAdded": "2026-12-03T10:00:00Z", "Likes": []}"""))
        val screen = Robolectric.buildActivity(TakeawaysActivity::class.java, Intent().putExtra("input", input("article", 1008))).setup().get()
        row(screen, id = 9251).findViewById<View>(R.id.takeaway_menu_touch_area).performClick()
        choose(screen.getString(R.string.flag_as_inappropriate))
        val asked = shadowOf(screen).peekNextStartedActivityForResult()
        val flag = App.follow(screen, FlagAsInappropriateActivity::class.java)
        flag.findViewById<View>(R.id.continue_container).performClick()
        App.await("the flag on the server") { comment(9251)!!.has("IsInappropriate") }
        App.await("the flag screen to close") { flag.isFinishing }
        fun feedRow() = com.telvodor.android.TelvodorApplication.getDatabase().query("SELECT max(_id) FROM user_input WHERE RefInputId=1008 AND FeedType='Feed'").use { it.moveToFirst(); it.getLong(0) }
        val before = feedRow()
        shadowOf(screen).receiveResult(asked.intent, shadowOf(flag).resultCode, shadowOf(flag).resultIntent)
        App.await("the takeaway shown as reported") { App.visibleText(screen).contains(screen.getString(R.string.inappropriate_comment)) }
        // The feed's reload writes the article's row anew; the screen (which reads the row after 500 ms) keeps the takeaway.
        App.await("the home feed's reload") { feedRow() > before }
        Thread.sleep(800)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(App.visibleText(screen).contains(screen.getString(R.string.inappropriate_comment)))
    }
}
