/*
 * Tests the notifications tab: its list, opening what a notification names, the push preference
 * switches and the tab's unread dot. asBen sends real HTTP requests to the test server as a second
 * user, so notifications for the signed-in user arise as they would from another client. Other
 * data is written straight into App's stores or the stored user's JSON, and each effect is then
 * awaited in the UI or in those stores. The push-settings test writes its flag file and sets the
 * system property before signing in.
 */
package jobs

import android.view.View
import androidx.preference.PreferenceManager
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.messaging.RemoteMessage
import com.telvodor.android.R
import com.telvodor.android.activities.MainActivity
import com.telvodor.android.services.FCMMessagingService
import com.telvodor.android.views.MainTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import support.App
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {
    /** Sends a request to the server as ben@example.com, as his own app would. */
    private fun asBen(method: String, path: String, json: String) {
        // Gets an access token through the OAuth password grant, a form-encoded POST with the @ in
        // the user name escaped as %40. It then sends the given method, path and JSON body with
        // that token as a bearer header.
        val http = HttpClient.newHttpClient()
        val login = http.send(HttpRequest.newBuilder(URI.create(App.server.base + "/oauth/token"))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString("grant_type=password&password=bridges22&scope=mobile&username=ben%40example.com")).build(),
            HttpResponse.BodyHandlers.ofString()).body()
        val token = com.google.gson.JsonParser.parseString(login).asJsonObject.get("access_token").asString
        val answer = http.send(HttpRequest.newBuilder(URI.create(App.server.base + path)).header("Authorization", "Bearer $token")
            .header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString())
        // Fails unless the status is 200, with the response body as the message.
        assertEquals(answer.body(), 200, answer.statusCode())
    }

    private fun openNotifications(main: MainActivity) {
        // Clicks the child of the main tab layout at NOTIFICATIONS_INDEX directly.
        main.findViewById<MainTabLayout>(R.id.main_tabs).getChildAt(MainActivity.NOTIFICATIONS_INDEX).performClick()
        // A follow notification is in the signed-in user's data, so its text showing means the
        // list has loaded.
        App.await("the notifications") { App.visibleText(main).any { it.contains("started following you") } }
    }

    /** J53: the notifications tab lists the server's notifications, but none without a sender; tapping a group invite opens that group. */
    @Test
    fun notificationsListAndOpenWhatTheyName() {
        // Adding the signed-in user to group 3 as the second user leads the server to the invite
        // notification that is tapped below.
        asBen("POST", "/api/mobile/groups/3/members", """{"GroupId":3,"UserId":"ada-lovelace"}""")
        // Stores a notification with empty Parameters; the test expects it to be left out of the
        // list.
        App.store("notifications").add(com.google.gson.JsonParser.parseString("""{"NotificationId": 9531, "UserProfileKey": 101, "CreatedDate": "2026-12-03T09:00:00Z",
            "NotificationType": "Recommendation", "NotificationText": "Someone recommended Clear Writing", "ReadFlag": false, "Parameters": {}}"""))
        val main = App.signIn()
        openNotifications(main)
        val text = App.visibleText(main)
        // visibleText keeps on-screen order, so the invite must be listed before the follow
        // notification.
        assertTrue(text.indexOf("Ben Okafor added you to Leads") < text.indexOf("Ben Okafor started following you"))
        assertTrue(text.none { it.contains("Someone recommended") })

        val list = App.recyclerViews(main.window.decorView).first { it.id == R.id.notifications }
        // Only rows currently attached to the list are searched; the first whose message says
        // "added you to" is the invite.
        val invite = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.message).text.contains("added you to") }
        val title = invite.findViewById<TextView>(R.id.title)
        assertEquals("Leads", title.text.toString())
        title.performClick()
        val container = main.findViewById<ViewGroup>(R.id.notifications_tab_container)
        // The group opens inside the notifications tab's container, and its card must show the
        // group's name and the joined state.
        App.await("the group") { App.textUnder(container).containsAll(listOf("Leads", main.getString(R.string.joined))) }
    }

    /** J54: with the push-settings flag on, the gear opens the push switches; each switch reaches the server's preferences. */
    @Test
    fun pushPreferencesReachTheServer() {
        // A temporary properties file turns the push-settings flag on, and the property pointing
        // to it is set before sign-in.
        val flags = File.createTempFile("flags", ".properties").apply { writeText("android-configurable-push-notifications-screen=true\n") }
        System.setProperty("launchdarkly.flags", flags.path)
        val main = App.signIn()
        openNotifications(main)
        val gear = main.findViewById<View>(R.id.toolbar_settings)
        App.await("the settings gear") { gear.isShown }
        gear.performClick()
        App.await("the push settings") { main.findViewById<View?>(R.id.allow_push_switch)?.isShown == true }
        // Maps each switch to the NotificationTypeId of the stored preference it should change.
        val switches = mapOf(R.id.push_shared_me_switch to 125L, R.id.push_shared_group_switch to 126L, R.id.push_assigned_switch to 127L,
            R.id.push_mentioned_switch to 128L, R.id.push_invited_switch to 129L, R.id.allow_push_switch to 130L)
        for ((id, type) in switches) {
            // Reads IsEnabled for this type from the stored user's _push array; it throws if the
            // type is missing.
            val stored = { App.storedUser().getAsJsonArray("_push").map { it.asJsonObject }.first { it.get("NotificationTypeId").asLong == type }.get("IsEnabled").asBoolean }
            var was = false
            // Polls until the preference can be read and keeps its value; a read that throws
            // counts as not ready yet.
            App.await("the stored preference $type") { runCatching { stored() }.onSuccess { was = it }.isSuccess }
            val switch = main.findViewById<SwitchMaterial>(id)
            // The switch must first show the stored value, so that the click flips a known state.
            App.await("the switch for $type showing $was") { switch.isChecked == was }
            switch.performClick()
            // Read as the first: the server replaces a preference in two steps, outside the test's reach of its lock.
            App.await("push preference $type to be ${!was}") { runCatching { stored() }.getOrNull() == !was }
        }
    }

    /** B4: a push message received while the app runs puts the dot on the notifications tab. */
    @Test
    fun pushMessageShowsTheNotificationsDot() {
        // Signs in as the second user, whose stored counts are reset below.
        val main = App.signIn("ben@example.com", "bridges22")
        val tab = main.findViewById<MainTabLayout>(R.id.main_tabs).notificationsTab!!
        // Waits for a shown list with items, so the home screen has loaded before the counts are
        // cleared.
        App.await("the home feed") { App.recyclerViews(main.window.decorView).any { it.isShown && (it.adapter?.itemCount ?: 0) > 0 } }
        // Nothing unread or assigned (as the counts stand once all is read; tests before this one may have left Ben some).
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("notificationCount", 0).putInt("requiredLearningItemCount", 0).commit()
        // With both stored counts at zero, the tab is expected to lose its dot, which is the
        // starting state for the push check.
        App.await("no dot") { !tab.hasIndicator }
        // Builds the messaging service and hands it a GroupInvite message directly, as a push
        // would arrive while the app runs.
        Robolectric.buildService(FCMMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf("notificationType" to "GroupInvite")))
        App.await("the notifications dot") { tab.hasIndicator }
    }
}
