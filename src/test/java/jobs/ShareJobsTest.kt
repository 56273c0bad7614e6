package jobs

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import app.feed.AddContentBottomSheet
import com.telvodor.android.R
import com.telvodor.android.activities.MainActivity
import com.telvodor.android.activities.ShareActivity
import com.telvodor.android.activities.ShareConfirmActivity
import com.telvodor.android.activities.ShareTutorialActivity
import com.telvodor.android.activities.StyleGuideActivity
import com.telvodor.android.activities.UploadVideoActivity
import com.telvodor.android.views.MainTabLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import support.App
import android.hardware.biometrics.BiometricManager
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShareJobsTest {
    private fun stored(list: String): List<com.google.gson.JsonObject> = App.storedUser().getAsJsonArray(list).map { it.asJsonObject }

    private fun input(id: Long) = App.store("inputs").map { it.asJsonObject }.first { it.get("InputId").asLong == id }

    private fun holds(list: String, url: String) = stored(list).any { input(it.get("InputId").asLong).get("Url")?.asString == url }

    private fun share(text: String): ShareActivity =
        Robolectric.buildActivity(ShareActivity::class.java, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).setup().get()

    /**
     * J55: a link shared from another app is saved for later, or marked complete, on the server, and a confirmation shows.
     * With biometric login on and the session ended on the server, the sheet's prompt can't restore it: it signs out, once.
     */
    @Test
    fun saveALinkSharedFromAnotherApp() {
        val main = App.signIn()
        val saved = share("Worth a read: https://news.example/a/long-form-piece (via a friend)")
        // The sheet's views are inflated with the app's theme and widgets.
        assertTrue(saved.findViewById<View>(R.id.share_login) is androidx.appcompat.widget.AppCompatTextView)
        saved.findViewById<View>(R.id.share_queue).performClick()
        val confirm = App.follow(saved, ShareConfirmActivity::class.java)
        assertEquals(confirm.getString(R.string.saved_to_queue), confirm.findViewById<TextView>(R.id.share_confirm_text).text.toString())
        App.await("the link saved on the server") { holds("_queue", "https://news.example/a/long-form-piece") }
        assertTrue(saved.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(confirm.isFinishing)

        val completed = share("https://news.example/b/field-notes")
        completed.findViewById<View>(R.id.share_mark_complete).performClick()
        val done = App.follow(completed, ShareConfirmActivity::class.java)
        assertEquals(done.getString(R.string.completed), done.findViewById<TextView>(R.id.share_confirm_text).text.toString())
        App.await("the link completed on the server") { holds("_done", "https://news.example/b/field-notes") }

        // Biometric login on, and the app in the background, as when sharing from another app.
        Class.forName("app.feed2.AuthSession").getMethod("setBiometricEnabled", Boolean::class.javaPrimitiveType).invoke(null, true)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(main)
        App.endSession()
        // Enrolled before the sheet opens: the sheet may learn of the ended session while it is being set up.
        Shadow.extract<ShadowBiometricManager>(main.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val ended = share("https://news.example/d/after-hours")
        App.await("the expired-session prompt") { ended.supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment") != null }
        val touched = App.touchSensor(ended, R.string.confirm_bio_login_title)
        fun onlyLogin() = ended.findViewById<View>(R.id.share_login).visibility == View.VISIBLE && ended.findViewById<View>(R.id.share_queue).visibility == View.GONE
        App.await("only the login link") { onlyLogin() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue("prompted again", touched === ReflectionHelpers.callInstanceMethod<Any>(ViewModelProvider(ended).get(BiometricViewModel::class.java), "getClientCallback"))
        assertTrue(onlyLogin())
    }

    /** J55 rule: signed out, the share sheet offers only signing in, which keeps the link on the clipboard and opens the login screen. */
    @Test
    fun sharingWhileSignedOutLeadsToLogin() {
        App.launch()
        val sheet = share("https://news.example/c/later")
        listOf(R.id.share_mark_complete, R.id.share_queue, R.id.share_recommend, R.id.share_add_to_target, R.id.share_add_to_pathway)
            .forEach { assertTrue(!sheet.findViewById<View>(it).isShown) }
        sheet.findViewById<View>(R.id.share_login).performClick()
        App.follow(sheet, com.telvodor.android.activities.LoginActivity::class.java)
        val clip = (sheet.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://news.example/c/later", clip.getItemAt(0).text.toString())
    }

    /** J56: the "+" tab shows the copied link's title from the server; saving it and completing it reach the server. */
    @Test
    fun addALinkFromTheClipboard() {
        val main = App.signIn()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        fun openSheet(url: String): View {
            clipboard.setPrimaryClip(ClipData.newPlainText("link", url))
            main.findViewById<MainTabLayout>(R.id.main_tabs).getChildAt(MainActivity.ADD_INDEX).performClick()
            App.await("the add sheet") { (main.supportFragmentManager.findFragmentByTag("add_content") as AddContentBottomSheet?)?.view?.isShown == true }
            val sheet = main.supportFragmentManager.findFragmentByTag("add_content")!!.requireView()
            App.await("the link's title") { sheet.findViewById<TextView>(R.id.url_metadata_text).text.isNotEmpty() }
            return sheet
        }

        val sheet = openSheet("https://blog.example/posts/deep-work-habits")
        assertEquals("https://blog.example/posts/deep-work-habits", sheet.findViewById<TextView>(R.id.copied_url).text.toString())
        assertEquals("deep work habits", sheet.findViewById<TextView>(R.id.url_metadata_text).text.toString())
        sheet.findViewById<View>(R.id.save_for_later_button).performClick()
        App.await("the link saved on the server") { holds("_queue", "https://blog.example/posts/deep-work-habits") }
        App.await("the sheet to close") { main.supportFragmentManager.findFragmentByTag("add_content") == null }

        openSheet("https://blog.example/posts/slow-reading").findViewById<View>(R.id.mark_complete_button).performClick()
        App.await("the link completed on the server") { holds("_done", "https://blog.example/posts/slow-reading") }
    }

    /** J57: a video from the device is uploaded with its title: thumbnail, the file to the storage URL, then the server holds the video in my collection. */
    @Test
    fun uploadAVideo() {
        App.signIn()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val video = File(context.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(70_000) { (it % 251).toByte() }) }
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320")
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240")
        ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "95000")
        ShadowMediaMetadataRetriever.addFrame(video.absolutePath, 47_500_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888))
        // As VideoUploadClickListener starts it for a video card of the add sheet.
        val upload = Robolectric.buildActivity(UploadVideoActivity::class.java, Intent(context, UploadVideoActivity::class.java)
            .putExtra("fileUri", video.absolutePath).putExtra("contentType", "video/mp4").putExtra("durationSeconds", 95L)).setup().get()
        upload.findViewById<EditText>(R.id.video_title).setText("Bridge site walkthrough")
        upload.findViewById<EditText>(R.id.video_description).setText("Ten minutes on the new footings.")
        upload.findViewById<View>(R.id.toolbar_done).performClick()
        App.await("the upload to finish", 30000) { upload.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)

        val done = stored("_done").map { input(it.get("InputId").asLong) }.first { it.get("Title")?.asString == "Bridge site walkthrough" }
        assertEquals("Video", done.get("InputType").asString)
        assertArrayEquals(video.readBytes(), java.net.URL(done.get("Url").asString).readBytes())
        assertTrue(java.net.URL(done.get("ImageUrl").asString).readBytes().isNotEmpty())

        // A video that can't be decoded has no thumbnail, and is uploaded all the same.
        val plain = File(context.cacheDir, "plain.mp4").apply { writeBytes(ByteArray(5_000) { 7 }) }
        val second = Robolectric.buildActivity(UploadVideoActivity::class.java, Intent(context, UploadVideoActivity::class.java)
            .putExtra("fileUri", plain.absolutePath).putExtra("contentType", "video/mp4").putExtra("durationSeconds", 5L)).setup().get()
        second.findViewById<EditText>(R.id.video_title).setText("Raw footage")
        second.findViewById<View>(R.id.toolbar_done).performClick()
        App.await("the second upload to finish", 30000) { second.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(second).resultCode)
        assertTrue(stored("_done").any { input(it.get("InputId").asLong).get("Title")?.asString == "Raw footage" })
    }

    /** J58: the share tutorial plays the app's tutorial video, a valid MP4 with a duration and a video track. */
    @Test
    fun shareTutorialPlaysItsVideo() {
        val tutorial = Robolectric.buildActivity(ShareTutorialActivity::class.java).setup().get()
        val uri = Uri.parse(shadowOf(tutorial.findViewById<VideoView>(R.id.video)).videoURIString)
        assertEquals("share_tutorial", tutorial.resources.getResourceEntryName(uri.lastPathSegment!!.toInt()))
        // A playable MP4: a movie header with a duration, and a video track.
        val mp4 = tutorial.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val text = String(mp4, Charsets.ISO_8859_1)
        val mvhd = text.indexOf("mvhd")
        assertTrue("no movie header", mvhd > 0 && mp4[mvhd + 4] == 0.toByte())
        val header = java.nio.ByteBuffer.wrap(mp4, mvhd + 16, 8)  // after version 0, flags and two dates: timescale, duration
        val timescale = header.int
        assertTrue(timescale > 0 && header.int > 0)
        assertTrue("no video track", Regex("hdlr.{8}vide", RegexOption.DOT_MATCHES_ALL).containsMatchIn(text))
    }

    /** J59: the style guide inflates with its title; back leaves it. */
    @Test
    fun styleGuideInflates() {
        val guide = Robolectric.buildActivity(StyleGuideActivity::class.java).setup().get()
        assertEquals("Style Guide", guide.findViewById<TextView>(R.id.toolbar_title).text.toString())
        guide.findViewById<View>(R.id.toolbar_back).performClick()
        assertTrue(guide.isFinishing)
    }
}
