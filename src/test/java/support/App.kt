package support

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvodor.android.activities.LandingActivity
import com.telvodor.android.activities.LoginActivity
import com.telvodor.android.activities.MainActivity
import com.telvodor.android.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import android.hardware.biometrics.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.nio.file.Paths

/**
 * Starts the app as Android does, against the stand-in API server on a loopback port: the launcher activity,
 * then each screen it opens. Every job's test begins here.
 */
object App {
    const val EMAIL = "ada@example.com"
    const val PASSWORD = "analytical1"

    private val started: StubServer by lazy {
        StubServer.start(0, Paths.get("stubs/server/seed.json")).also { System.setProperty("telvodor.apiBase", it.base) }
    }
    private var seededFor: Any? = null

    /** The stand-in server; each test (each new Application) finds its store as the seed has it. */
    val server: StubServer
        get() {
            val application = RuntimeEnvironment.getApplication()
            if (seededFor !== application) {
                seededFor = application
                val db = StubServer::class.java.getDeclaredField("db").apply { isAccessible = true }.get(started) as com.google.gson.JsonObject
                val seed = com.google.gson.JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
                // In place: the server's routes hold on to the objects they were built with (the org).
                synchronized(db) {
                    (db.keySet() - seed.keySet()).forEach { db.remove(it) }
                    for ((key, value) in seed.entrySet()) {
                        val old = db.get(key)
                        if (old is com.google.gson.JsonObject && value is com.google.gson.JsonObject) {
                            old.keySet().toList().forEach { old.remove(it) }
                            value.entrySet().forEach { old.add(it.key, it.value) }
                        } else db.add(key, value)
                    }
                }
            }
            return started
        }

    /** Runs the main looper until [done] holds, while background threads (API calls, database) do their work. */
    fun await(what: String, timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Starts the activity of [type] that [from] asked for last, as Android would (a singleTask screen once). */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        while (true) {
            val next = shadowOf(from).nextStartedActivity ?: break
            if (next.component?.className == type.name) intent = next
        }
        return Robolectric.buildActivity(type, intent ?: throw AssertionError("${from.javaClass.simpleName} did not start ${type.simpleName}")).setup().get()
    }

    /** Opens [link] over [from] as Android does (the launcher screen with the VIEW intent); returns the screen it routes to. */
    fun <T : Activity> openLink(from: Activity, link: String, type: Class<T>): T {
        // The screen the link covers stops, as on a device.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(from); callActivityOnStop(from) }
        val landing = Robolectric.buildActivity(LandingActivity::class.java, Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup().get()
        await("the link to be routed") { landing.isFinishing }
        return follow(landing, type)
    }

    /** From the launcher, signed out: the login screen. */
    fun launch(): LoginActivity {
        server
        // A test before this one in the same JVM left its session in the app's static state: sign out first.
        Class.forName("app.feed2.AuthSession").getMethod("clearSession").invoke(null)
        // ... and its event bus, with its sticky events and the screens it left running: a fresh start has neither.
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus::class.java, "defaultInstance", null)
        // ... and its database, which lives in that test's files: a fresh start opens its own.
        com.telvodor.android.TelvodorApplication.database = null
        // ... and a settings sync or content token still in flight from it: a fresh process has none.
        app.callbacks.BaseTelvodorActivity.isSyncing = false
        app.callbacks.BaseTelvodorActivity.accessToken = null
        // This device has no biometrics enrolled, so no biometric prompt interrupts the sign-in.
        val context = RuntimeEnvironment.getApplication()
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        return follow(landing, LoginActivity::class.java)
    }

    /** Signs in through the login screen (the email step, then the password step) and opens the main screen. */
    fun signIn(email: String = EMAIL, password: String = PASSWORD, screens: Tour? = null): MainActivity {
        val login = launch()
        screens?.capture(login, "login")
        login.findViewById<TextView>(R.id.email_field).text = email
        login.findViewById<View>(R.id.continue_button).performClick()
        val passwordField = login.findViewById<TextView>(R.id.password)
        await("the password step") { passwordField.isShown }
        screens?.capture(login, "login-password")
        passwordField.text = password
        login.findViewById<View>(R.id.continue_button).performClick()
        await("the main screen to be started") { shadowOf(login).peekNextStartedActivity() != null }
        return follow(login, MainActivity::class.java)
    }

    fun recyclerViews(v: View): List<androidx.recyclerview.widget.RecyclerView> = when (v) {
        is androidx.recyclerview.widget.RecyclerView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { recyclerViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The text a person sees on the activity's screen, top to bottom. */
    fun visibleText(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** The text a person sees inside [v] (one screen's part, e.g. a tab's container), top to bottom. */
    fun textUnder(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> if (v.text.isNotBlank()) listOf(v.text.toString()) else emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { textUnder(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Hands [child]'s result back to [from], which started it for a result, as Android does when [child] finishes. */
    fun returnResult(from: Activity, child: Activity) {
        await("${child.javaClass.simpleName} to finish") { child.isFinishing }
        shadowOf(from).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** A collection of the stand-in server's store as it stands now (e.g. "comments", "reports", "pathways"). */
    fun store(name: String): com.google.gson.JsonArray =
        StubServer::class.java.getDeclaredMethod("coll", String::class.java).apply { isAccessible = true }.invoke(server, name) as com.google.gson.JsonArray

    /**
     * Holds each request that [held] picks on the server until the today feed has been read again (at most 3 s), as a slow answer may be;
     * counts the today feed's reads, and [readsWhenAnswered] is the count as the last held request is answered.
     */
    class FeedReadHold(private val held: (HttpExchange) -> Boolean) : Rerouted() {
        @Volatile var reads = 0
        @Volatile var readsWhenAnswered = -1

        init {
            reroute { ex ->
                if (held(ex)) {
                    val before = reads
                    Thread {
                        val end = System.currentTimeMillis() + 3000
                        while (reads == before && System.currentTimeMillis() < end) Thread.sleep(20)
                        readsWhenAnswered = reads
                        handle.invoke(server, ex)
                    }.start()
                } else {
                    handle.invoke(server, ex)
                    if (ex.requestURI.path.endsWith("/api/mobile/user/today")) reads++
                }
            }
        }
    }

    /** The stand-in server answers the first request that [failed] picks with 503, as when it is briefly down; the rest as usual. */
    class FailOnce(private val failed: (HttpExchange) -> Boolean) : Rerouted() {
        @Volatile var done = false

        init {
            reroute { ex -> if (!done && failed(ex)) { done = true; ex.sendResponseHeaders(503, -1); ex.close() } else handle.invoke(server, ex) }
        }
    }

    /** Routes the stand-in server's requests through [reroute]'s handler until closed. */
    abstract class Rerouted : AutoCloseable {
        private val http = StubServer::class.java.getDeclaredField("http").apply { isAccessible = true }.get(server) as HttpServer
        protected val handle = StubServer::class.java.getDeclaredMethod("handle", HttpExchange::class.java).apply { isAccessible = true }

        protected fun reroute(handler: (HttpExchange) -> Unit) {
            http.removeContext("/")
            http.createContext("/") { handler(it) }
        }

        override fun close() = reroute { handle.invoke(server, it) }
    }

    /** The server ends the session: its access and refresh tokens are gone. */
    fun endSession() {
        synchronized(ReflectionHelpers.getField<Any>(server, "db")) {  // the lock the server answers under
            listOf("tokens", "refreshTokens").forEach { ReflectionHelpers.getField<MutableMap<*, *>>(server, it).clear() }
        }
    }

    /** The person touches the sensor on [screen]'s biometric prompt titled [title]: it reports success to the app; returns the app's callback. */
    fun touchSensor(screen: androidx.fragment.app.FragmentActivity, title: Int): BiometricPrompt.AuthenticationCallback {
        val prompt = ViewModelProvider(screen).get(BiometricViewModel::class.java)
        org.junit.Assert.assertEquals(screen.getString(title), ReflectionHelpers.callInstanceMethod<CharSequence>(prompt, "getTitle"))
        val result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult::class.java,
            ClassParameter.from(BiometricPrompt.CryptoObject::class.java, null), ClassParameter.from(Int::class.javaPrimitiveType, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC))
        return ReflectionHelpers.callInstanceMethod<BiometricPrompt.AuthenticationCallback>(prompt, "getClientCallback").also { it.onAuthenticationSucceeded(result) }
    }

    /** The stand-in server's record of the user with [key] (101 is ada), with the lists it keeps for them (_paths, _targets, ...). */
    fun storedUser(key: Long = 101): com.google.gson.JsonObject =
        store("users").map { it.asJsonObject }.first { it.get("UserProfileKey").asLong == key }
}

/** Leaves a screenshot (PNG) and the visible text of each screen in target/tour. */
class Tour(private val dir: File = File("target/tour")) {
    private var n = 0

    fun capture(activity: Activity, name: String) {
        dir.mkdirs()
        val root = activity.window.decorView
        val file = String.format("%02d-%s", ++n, name)
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(dir, "$file.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(dir, "$file.txt").writeText(App.visibleText(activity).joinToString("\n") + "\n")
    }
}
