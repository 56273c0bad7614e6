package jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.R
import com.telvodor.android.activities.AddSkillsActivity
import com.telvodor.android.activities.MainActivity
import com.telvodor.android.activities.SkillRatingsActivity
import com.telvodor.android.activities.SkillsActivity
import com.telvodor.android.activities.TopicsActivity
import com.telvodor.android.views.MainTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.App
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SkillJobsTest {
    /** Names a LaunchDarkly flag file that turns on [flags] (the stand-in reads it at each evaluation). */
    private fun flagsOn(vararg flags: String) {
        val file = File.createTempFile("flags", ".properties").apply { deleteOnExit() }
        file.writeText(flags.joinToString("\n") { "$it=true" })
        System.setProperty("launchdarkly.flags", file.path)
    }

    @After
    fun defaultFlags() {
        System.clearProperty("launchdarkly.flags")
    }

    private fun skills(key: Long = 101) = App.storedUser(key).getAsJsonArray("_skills").map { it.asJsonObject }

    /** Signs in, opens the profile tab and presses its skills button. */
    private fun skillsButton(): MainActivity {
        val main = App.signIn()
        main.findViewById<MainTabLayout>(R.id.main_tabs).getChildAt(MainActivity.PROFILE_INDEX).performClick()
        App.await("the profile tab") { main.findViewById<View?>(R.id.skills_button)?.isShown == true }
        main.findViewById<View>(R.id.skills_button).performClick()
        return main
    }

    /** The card in [list] whose skill_title reads [title]. */
    private fun card(list: RecyclerView, title: String): View {
        var found: View? = null
        App.await("the card $title") {
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView?>(R.id.skill_title)?.text?.toString() == title }
            found != null
        }
        return found!!
    }

    private fun mySkills(): SkillsActivity {
        flagsOn("android-manage-skills-051921", "android-complete-self-rating-051921")
        return App.follow(skillsButton(), SkillsActivity::class.java)
    }

    /** J41: with manage-skills on, the skills button lists my skills from the server; focusing one reaches the server. */
    @Test
    fun mySkillsAndFocus() {
        val activity = mySkills()
        val list = activity.findViewById<RecyclerView>(R.id.skills_list)
        card(list, "Mathematics")
        val writing = card(list, "Writing")
        writing.findViewById<View>(R.id.add_focus_skill_button_off).performClick()
        App.await("the focus on the server") { skills().first { it.get("Id").asLong == 402L }.get("IsFocused").asBoolean }
    }

    /** J42: the add button searches skills; adding one and removing it again reach the server. */
    @Test
    fun addAndRemoveSkill() {
        val activity = mySkills()
        activity.findViewById<View>(R.id.add_skills_button).performClick()
        val add = App.follow(activity, AddSkillsActivity::class.java)
        add.findViewById<EditText>(R.id.search_input).setText("Lead")
        val leadership = card(add.findViewById(R.id.skill_list_search_results), "Leadership")
        leadership.findViewById<View>(R.id.add_skill_button_off).performClick()
        App.await("the new skill on the server") { skills().any { it.get("TagId").asLong == 4L } }
        // It stays added once the app has re-read the user's skills, also in a new search, as a skill held before (Writing) shows.
        fun added(title: String) = card(add.findViewById(R.id.skill_list_search_results), title).findViewById<View>(R.id.add_skill_button_on)
        add.findViewById<EditText>(R.id.search_input).setText("i")
        App.await("Writing and Leadership shown as added") { added("Writing").isShown && added("Leadership").isShown }
        added("Leadership").performClick()
        App.await("the skill gone from the server") { skills().none { it.get("TagId").asLong == 4L } }
    }

    /** J43: with manage-skills off, the skills button opens topics: my interests from the server, and a searched topic followed and unfollowed there. */
    @Test
    fun topics() {
        val topics = App.follow(skillsButton(), TopicsActivity::class.java)
        App.await("my topics") { App.visibleText(topics).contains("Mathematics") }
        topics.findViewById<EditText>(R.id.topic_search).setText("Lead")
        fun cell() = allViews(topics.findViewById(R.id.topic_list)).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == "Leadership" }
        App.await("the searched topic") { cell() != null }
        val interests = { App.storedUser().getAsJsonArray("_interests").map { it.asJsonObject.get("Name").asString } }
        cell()!!.performClick()
        App.await("the topic on the server") { "Leadership" in interests() }
        // Unfollowing needs the id the server's answer gave the topic.
        App.await("the answer") { topics.interests.any { it.displayName == "Leadership" && it.userInterestId != null } }
        cell()!!.performClick()
        App.await("the topic gone from the server") { "Leadership" !in interests() }
    }

    private fun allViews(v: View): List<View> = listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    /** J44: an unrated skill's card opens the rating sheet, whose confirm reaches the server; a rated one opens its ratings. */
    @Test
    fun rateSkillAndViewRatings() {
        val activity = mySkills()
        val list = activity.findViewById<RecyclerView>(R.id.skills_list)
        card(list, "Writing").findViewById<View>(R.id.skill_card).performClick()
        App.await("the rating sheet") { activity.supportFragmentManager.findFragmentByTag("skill_rating_modal")?.view != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("skill_rating_modal")!!.requireView()
        sheet.findViewById<com.google.android.material.slider.Slider>(R.id.skill_rating_slider).value = 4f
        sheet.findViewById<View>(R.id.confirm_button).performClick()
        App.await("the rating on the server") { skills().first { it.get("Id").asLong == 402L }.getAsJsonArray("Ratings").any { it.asJsonObject.get("Level").asInt == 4 } }

        card(list, "Mathematics").findViewById<View>(R.id.skill_card).performClick()
        val ratings = App.follow(activity, SkillRatingsActivity::class.java)
        App.await("the ratings") { App.visibleText(ratings).containsAll(listOf("Mathematics", "Self rating", "Level 3")) }
    }
}
