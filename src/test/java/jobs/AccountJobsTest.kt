package jobs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.telvodor.android.R
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.activities.ChangePasswordActivity
import com.telvodor.android.activities.ForgotPasswordActivity
import com.telvodor.android.activities.LoginActivity
import com.telvodor.android.activities.MainActivity
import com.telvodor.android.activities.ProfileSettingsActivity
import com.telvodor.android.views.MainTabLayout
import com.telvodor.android.views.TextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import support.App
import com.telvodor.android.services.FCMMessagingService
import android.hardware.biometrics.BiometricManager
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import android.os.Looper
import com.securepreferences.SecurePreferences
import java.time.Duration
import androidx.test.platform.app.InstrumentationRegistry
import app.feed.InputFeedFragment2
import androidx.viewpager.widget.ViewPager
import org.greenrobot.eventbus.EventBus
import com.telvodor.android.activities.LandingActivity
import com.telvodor.android.activities.PathwaysActivity
import app.feed2.UserRepository
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /** The email step of the login screen, then the password step. */
    private fun toPasswordStep(login: LoginActivity, email: String) {
        login.findViewById<TextView>(R.id.email_field).text = email
        login.findViewById<View>(R.id.continue_button).performClick()
        App.await("the password step") { login.findViewById<View>(R.id.password).isShown }
    }

    /** J1 (error path): a wrong password shows the bad-username/password message and stays on the login screen; a blank one is asked for, and the right one then signs in. */
    @Test
    fun wrongPasswordIsRefused() {
        val login = App.launch()
        toPasswordStep(login, App.EMAIL)
        login.findViewById<TextView>(R.id.password).text = "wrong-password1"
        login.findViewById<View>(R.id.continue_button).performClick()
        val wrapper = login.findViewById<TextInput>(R.id.password_field_wrapper)
        App.await("the bad-password message") { wrapper.error != null }
        assertEquals(login.getString(R.string.bad_username_password), wrapper.error.toString())
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertFalse(login.isFinishing)

        // Done on a blank password asks for it and sends nothing; the right password then still signs in.
        val password = login.findViewById<TextView>(R.id.password)
        password.text = ""
        password.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertEquals(login.getString(R.string.field_required), wrapper.error?.toString())
        password.text = App.PASSWORD
        login.findViewById<View>(R.id.continue_button).performClick()
        App.await("the main screen to be started") { shadowOf(login).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
    }

    /** A browser's GET or form POST that does not follow redirects: the status, the Location and the body. */
    private fun browse(url: String, form: Map<String, String>? = null, cookie: String? = null): Triple<HttpURLConnection, String?, String> {
        val c = URL(url).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        cookie?.let { c.setRequestProperty("Cookie", it) }
        if (form != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.use { out -> out.write(form.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.toByteArray()) }
        }
        val body = (if (c.responseCode >= 400) c.errorStream else c.inputStream)?.use { String(it.readBytes()) } ?: ""
        return Triple(c, c.getHeaderField("Location")?.let { URL(URL(url), it).toString() }, body)
    }

    /**
     * J2: an SSO user's email opens the organisation's sign-in page in a Custom Tab; signing in there redirects back to
     * the login screen with a code, which the app exchanges for a session and opens the main screen.
     */
    @Test
    fun ssoSignInReachesTheMainScreen() {
        val login = App.launch()
        login.findViewById<TextView>(R.id.email_field).text = "carol@sso.example"
        login.findViewById<View>(R.id.continue_button).performClick()
        App.await("the Custom Tab") { shadowOf(login).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val page = shadowOf(login).nextStartedActivity.data.toString()
        // The person signs in on the organisation's page, as the browser in the Custom Tab does it.
        val form = browse(page).third
        val returnUrl = Regex("name=ReturnUrl value=\"([^\"]*)\"").find(form)!!.groupValues[1]
            .replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
        val signedIn = browse(URL(URL(page), "/account/mobilelogin/").toString(), mapOf("email" to "carol@sso.example", "password" to "singlesign3", "ReturnUrl" to returnUrl))
        val cookie = signedIn.first.getHeaderField("Set-Cookie").substringBefore(';')
        val redirect = browse(signedIn.second!!, cookie = cookie).second!!
        assertTrue(redirect, Uri.parse(redirect).getQueryParameter("code") != null)
        // Android hands the redirect to the running login screen (singleTask).
        ReflectionHelpers.callInstanceMethod<Any>(login, "onNewIntent", ClassParameter.from(Intent::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))))
        App.await("the main screen to be started") { shadowOf(login).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        App.follow(login, MainActivity::class.java)
        App.await("carol's profile") { UserRepository.getCurrentUser()?.userProfileKey == 103L }
    }

    /**
     * From the login screen's forgot-password link, asks for a reset of [email]; returns the link the server prints.
     * With [emptyFirst], Send is first pressed on a cleared field, which asks for the email and sends nothing.
     */
    private fun requestReset(email: String, emptyFirst: Boolean = false): Pair<ForgotPasswordActivity, String> {
        val login = App.launch()
        toPasswordStep(login, email)
        login.findViewById<View>(R.id.forgot_password).performClick()
        val forgot = App.follow(login, ForgotPasswordActivity::class.java)
        val field = forgot.findViewById<EditText>(R.id.email_field)
        assertEquals(email, field.text.toString())
        if (emptyFirst) {
            field.requestFocus()
            field.setText("")
            field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
            assertEquals(forgot.getString(R.string.field_required), forgot.findViewById<TextInput>(R.id.email_field_wrapper).error?.toString())
            field.setText(email)
            assertTrue(forgot.findViewById<View>(R.id.continue_button).isEnabled)
        }
        val printed = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(TeeStream(out, printed), true))
        try {
            forgot.findViewById<View>(R.id.continue_button).performClick()
            App.await("the reset confirmation") {
                forgot.findViewById<TextView>(R.id.forgot_password_instructions).text == forgot.getString(R.string.forgot_password_email_sent)
            }
        } finally {
            System.setOut(out)
        }
        val link = Regex("Password reset link for \\S+: (\\S+)").find(printed.toString())?.groupValues?.get(1)
        return forgot to (link ?: throw AssertionError("no reset link printed"))
    }

    private class TeeStream(val a: java.io.OutputStream, val b: java.io.OutputStream) : java.io.OutputStream() {
        override fun write(c: Int) { a.write(c); b.write(c) }
        override fun write(buf: ByteArray, off: Int, len: Int) { a.write(buf, off, len); b.write(buf, off, len) }
    }

    /**
     * J4: the forgot-password link sends a reset request for the typed email (also after Send on an empty field); the
     * screen confirms it and offers login.
     */
    @Test
    fun forgotPasswordSendsTheResetRequest() {
        val (forgot, link) = requestReset(App.EMAIL, emptyFirst = true)
        assertTrue(link, link.contains("/reset-password/"))
        assertFalse(forgot.findViewById<View>(R.id.email_field_wrapper).isShown)
        forgot.findViewById<View>(R.id.continue_button).performClick()
        App.follow(forgot, LoginActivity::class.java)
    }

    /** J5: the reset link opens the change-password screen; a new password that keeps the policy is set and signs in. */
    @Test
    fun resetLinkSetsANewPasswordAndSignsIn() {
        val link = requestReset("ben@example.com").second
        // A link whose email segment was cut short closes the screen.
        val cut = link.replace(Regex("(/reset-password/)[^/]+"), "$1YmVu%3")
        assertTrue(Robolectric.buildActivity(ChangePasswordActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(cut))).setup().get().isFinishing)
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        assertEquals("ben@example.com", change.email)
        val password = change.findViewById<EditText>(R.id.password)
        val wrapper = change.findViewById<TextInput>(R.id.password_field_wrapper)
        // The policy: at least 8 characters with a letter and a digit; nothing is sent otherwise.
        for (weak in listOf("bridges", "longerpassword", "12345678")) {
            password.setText(weak)
            change.findViewById<View>(R.id.continue_button).performClick()
            assertEquals(weak, change.getString(R.string.password_policy), wrapper.error?.toString())
        }
        assertEquals("bridges22", App.storedUser(102).get("Password").asString)
        password.setText("girders77")
        // No org host is stored yet, so the sign-in goes to the default org host, which the stand-in server stands for.
        System.setProperty("telvodor.orgHost", App.server.orgHost)
        try {
            change.findViewById<View>(R.id.continue_button).performClick()
            App.await("the main screen to be started") { shadowOf(change).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        } finally {
            System.clearProperty("telvodor.orgHost")
        }
        App.follow(change, MainActivity::class.java)
        assertEquals("girders77", App.storedUser(102).get("Password").asString)
        App.storedUser(102).addProperty("Password", "bridges22")  // later tests sign in with the seed password
        App.await("ben's profile") { UserRepository.getCurrentUser()?.userProfileKey == 102L }
    }

    /** The profile tab's settings button, as the person taps it: the profile settings screen. */
    private fun openProfileSettings(main: MainActivity): ProfileSettingsActivity {
        main.findViewById<MainTabLayout>(R.id.main_tabs).getChildAt(MainActivity.PROFILE_INDEX).performClick()
        App.await("the profile tab") { main.findViewById<View?>(R.id.profile_settings_button)?.isShown == true }
        main.findViewById<View>(R.id.profile_settings_button).performClick()
        return App.follow(main, ProfileSettingsActivity::class.java)
    }

    /** J6: edit my name and bio in profile settings; Done saves them on the server and in the app's user row, and the app shows them. */
    @Test
    fun editProfileSavesNameAndBio() {
        TelvodorApplication.currentUser = null  // a fresh process: no user of an earlier test is kept in memory
        val main = App.signIn("ben@example.com", "bridges22")
        val settings = openProfileSettings(main)
        val first = settings.findViewById<EditText>(R.id.profile_settings_first_name)
        assertEquals("Ben", first.text.toString())
        first.setText("Benedict")
        settings.findViewById<EditText>(R.id.profile_settings_last_name).setText("Okafor-Reyes")
        settings.findViewById<EditText>(R.id.profile_settings_bio).setText("Builds bridges,\nreads books.")
        // A new photo, picked in the image picker.
        val photo = Uri.parse("content://photos.example/photo.png")
        shadowOf(settings.contentResolver).registerInputStreamSupplier(photo) {
            java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(64, 48, 1), "png", it) }.toByteArray().inputStream()
        }
        settings.findViewById<View>(R.id.profile_settings_avatar).performClick()
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(photo))
        settings.findViewById<View>(R.id.toolbar_done).performClick()
        App.await("the profile on the server") { App.storedUser(102).get("FirstName").asString == "Benedict" }
        assertEquals("Okafor-Reyes", App.storedUser(102).get("LastName").asString)
        assertEquals("Builds bridges,\nreads books.", App.storedUser(102).get("Bio").asString)
        App.await("the user row") { UserRepository.getCurrentUser()?.Name == "Benedict Okafor-Reyes" }
        assertTrue(settings.isFinishing)
        App.await("the photo on the server") { App.storedUser(102).has("Picture") }
        App.await("the photo in the user row") { UserRepository.getCurrentUser()?.picture == App.storedUser(102).get("Picture").asString }
        // The app's current user is the saved one: the profile tab and settings opened again show the new values.
        App.await("the profile tab's name") { main.findViewById<TextView>(R.id.profile_name).text.toString() == "Benedict Okafor-Reyes" }
        assertEquals("Builds bridges,\nreads books.", TelvodorApplication.currentUser?.Bio)
        val again = openProfileSettings(main)
        assertEquals("Okafor-Reyes", again.findViewById<EditText>(R.id.profile_settings_last_name).text.toString())
        assertEquals("Builds bridges,\nreads books.", again.findViewById<EditText>(R.id.profile_settings_bio).text.toString())
    }

    /** J7: sign out from profile settings returns to the login screen with the database and preferences wiped. */
    @Test
    fun signOutWipesTheSession() {
        val main = App.signIn()
        App.await("the user row") { UserRepository.getCurrentUser() != null }
        val settings = openProfileSettings(main)
        // The screens' preference streams are to end the session without an unhandled error.
        val errors = mutableListOf<Throwable>()
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            settings.findViewById<View>(R.id.profile_settings_sign_out).performClick()
            App.follow(settings, LoginActivity::class.java)
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null)
        }
        assertEquals(emptyList<Throwable>(), errors)
        val prefs = PreferenceManager.getDefaultSharedPreferences(settings)
        assertFalse(prefs.all.toString(), prefs.contains("userProfileId"))
        assertNull(UserRepository.getCurrentUser())
        assertTrue(settings.isFinishing)
        // A renewal asked for after signing out (by a request still in flight) is answered at once.
        var answered = false
        Class.forName("app.feed2.AuthSession").getMethod("refreshSession", Function0::class.java).invoke(null, { answered = true })
        assertTrue(answered)
    }

    /**
     * J8: signed in, a pathway link opens the pathway, a content link opens the card on the home tab, the
     * notifications link selects the notifications tab and the dashboard's queue link the Saved page.
     */
    @Test
    fun deepLinksOpenTheirScreens() {
        val home = App.signIn()
        try {
            val pathway = App.openLink(home, "https://learning.example/pathway/3001", PathwaysActivity::class.java)
            App.await("the pathway") { App.visibleText(pathway).contains("Engineering foundations") }
            // Its menu is there as from a card: save, recommend (ada may), report.
            val menu = pathway.findViewById<androidx.appcompat.widget.Toolbar>(R.id.pathway_toolbar).menu
            assertTrue(listOf(R.id.menu_save, R.id.menu_recommend, R.id.menu_report).all { menu.findItem(it)?.isVisible == true })

            val main = App.openLink(pathway, "https://learning.example/articles?d=1001", MainActivity::class.java)
            // The card opens over the home tab; its details show once its picture loads (there is no network here).
            App.await("the article's card") {
                main.supportFragmentManager.fragments.filterIsInstance<InputFeedFragment2>().any { card ->
                    card.itemId == 1001L && card.view?.findViewById<TextView?>(R.id.input_title)?.text?.toString() == "Notes on the Analytical Engine"
                }
            }
            assertEquals(MainActivity.DEFAULT_INDEX, main.findViewById<ViewPager>(R.id.main_pager).currentItem)
            // Back from a screen that covered it, the card is not opened a second time.
            InstrumentationRegistry.getInstrumentation().run {
                callActivityOnPause(main); callActivityOnStop(main); callActivityOnRestart(main); callActivityOnStart(main); callActivityOnResume(main)
            }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, main.supportFragmentManager.backStackEntryCount)

            val notifications = App.openLink(main, "https://learning.example/notifications", MainActivity::class.java)
            App.await("the notifications tab") { notifications.findViewById<ViewPager>(R.id.main_pager).currentItem == MainActivity.NOTIFICATIONS_INDEX }

            // A web dashboard link names its page after "#": the queue opens the home tab's Saved page.
            val queue = App.openLink(notifications, "https://learning.example/dashboard#/queue", MainActivity::class.java)
            App.await("the saved page") { queue.findViewById<ViewPager?>(R.id.feeds_pager)?.currentItem == 1 }
            assertEquals(MainActivity.DEFAULT_INDEX, queue.findViewById<ViewPager>(R.id.main_pager).currentItem)

            // A second link that reaches the landing screen while it still runs is routed in its turn.
            val landing = Robolectric.buildActivity(LandingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://learning.example/pathway/3001"))).setup()
            App.await("the first link to be routed") { landing.get().isFinishing }
            while (shadowOf(landing.get()).nextStartedActivity != null) continue
            landing.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://learning.example/notifications")))
            assertEquals(MainActivity::class.java.name, shadowOf(landing.get()).nextStartedActivity?.component?.className)
        } finally {
            EventBus.getDefault().removeAllStickyEvents()
        }
    }

    /** B2: once more than half of the session token's lifetime has passed, the app renews it with the refresh token. */
    @Test
    fun sessionIsRenewedAfterHalfItsLifetime() {
        System.setProperty("stubserver.tokenSeconds", "4")
        val main = try { App.signIn() } finally { System.clearProperty("stubserver.tokenSeconds") }
        val first = SecurePreferences(main).getString("authToken", null)
        assertTrue(first != null)
        Thread.sleep(2500)
        // The first renewal fails (the server is briefly down); a later check renews the session all the same.
        App.FailOnce { it.requestURI.path.endsWith("oauth/token") }.use { failing ->
            // The keep-alive check starts 15 s after a screen resumes and repeats every 2 s.
            App.await("a renewed token") {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                SecurePreferences(main).getString("authToken", null) != first
            }
            assertTrue(failing.done)
        }
    }

    /**
     * J3: on a device with biometrics, signing in offers biometric login; accepting it turns it on and opens the main
     * screen. Once the server has ended the session, the biometric prompt can't restore it: it signs out, once.
     */
    @Test
    fun biometricLoginIsOfferedAfterSignIn() {
        val login = App.launch()
        Shadow.extract<ShadowBiometricManager>(login.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        toPasswordStep(login, App.EMAIL)
        login.findViewById<TextView>(R.id.password).text = App.PASSWORD
        login.findViewById<View>(R.id.continue_button).performClick()
        App.await("the biometric prompt") { login.supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment") != null }
        App.touchSensor(login, R.string.setup_bio_login_title)
        App.await("the main screen to be started") { shadowOf(login).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        assertTrue(SecurePreferences(login).getBoolean("biometricEnabled", false))

        // The server ends the session; the app asks for the fingerprint, and as the touch can't renew the session,
        // the person is signed out to the login screen, once.
        App.endSession()
        val main = App.follow(login, MainActivity::class.java)
        val opened = System.currentTimeMillis()
        Shadow.extract<ShadowBiometricManager>(main.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        App.await("the expired-session prompt") { main.supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment") != null }
        val touched = App.touchSensor(main, R.string.confirm_bio_login_title)
        App.await("the login screen") { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        App.follow(main, LoginActivity::class.java)
        // Requests that met the ended session wait up to 30 s for its renewal: none of them prompts again.
        App.await("half a minute", 40000) { System.currentTimeMillis() > opened + 31000 }
        assertTrue("prompted again", touched === ReflectionHelpers.callInstanceMethod<Any>(ViewModelProvider(main).get(BiometricViewModel::class.java), "getClientCallback"))
        assertNull(shadowOf(main).peekNextStartedActivity())
        TelvodorApplication.logout(login, false)  // leaves no biometric session in memory for later tests
    }

    /** B3: the device's push token is registered for whoever signs in, also when someone signs in again after a sign-out. */
    @Test
    fun pushTokenIsRegisteredAfterSigningInAgain() {
        val settings = openProfileSettings(App.signIn())
        // The org now has no branding; its settings still complete the sync that registers the token.
        ReflectionHelpers.getField<com.google.gson.JsonObject>(App.server, "db").getAsJsonObject("org").getAsJsonObject("Settings").remove("Branding")
        settings.findViewById<View>(R.id.profile_settings_sign_out).performClick()
        fun devices() = App.storedUser(101).getAsJsonArray("_devices")?.map { it.asJsonObject.get("DeviceToken")?.asString } ?: emptyList()
        val before = devices().size
        App.signIn()
        val token = FCMMessagingService.pendingToken
        assertTrue(token != null)
        App.await("the device on the server") { devices().size > before && devices().last() == token }
    }
}
