/*
 * Shows and edits a user's profile settings: avatar, first and last name, bio, app version and a
 * sign-out control. onCreate fills the fields from a parcelled User, then applies stored flags
 * that hide the avatar-change link or lock the text fields. Clicks on back, sign-out, avatar,
 * change-avatar and done go to ProfileSettingsClickHandler, each with its own numeric action code,
 * and first-name edits stream to a CallbackDispatcher. openImagePicker and onActivityResult work
 * as a pair: the picked image is kept in selectedImageUri and previewed in the avatar.
 */
package com.telvodor.android.activities

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.jakewharton.rxbinding.widget.RxTextView
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.User
import com.telvodor.android.services.AnalyticsEvent
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import timber.log.Timber
import org.apache.commons.lang3.StringUtils
import androidx.preference.PreferenceManager
import app.callbacks.BaseTelvodorActivity
import app.callbacks.CallbackDispatcher
import app.callbacks.ProfileSettingsClickHandler
import app.feed2.Tracker
import app.ui.CircleTransform

class ProfileSettingsActivity : BaseTelvodorActivity() {
    @JvmField
    var selectedImageUri: Uri? = null
    /**
     * Set in onCreate only when the intent carries a user and default preferences exist;
     * openImagePicker dereferences it with !!, so it must be set before that call.
     */
    private var prefs: SharedPreferences? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Returns quietly when profile-picture changes are blocked; otherwise it opens a chooser for
     * any image type, whose result comes back to onActivityResult with request code 9.
     */
    fun openImagePicker() {
        if (prefs!!.getBoolean("isProfilePictureBlocked", false)) {
            return
        }
        val intent: Intent = Intent()
        intent.type = "image/*"
        intent.action = "android.intent.action.GET_CONTENT"
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 9)
    }

    /**
     * Replaces each CRLF pair, or a lone CR or LF, with one space and then trims, so "  a\r\nb\n"
     * becomes "a b". The alternation lists \r\n first, so a pair becomes one space rather than
     * two.
     */
    fun flattenAndTrim(s: String): String {
        return StringUtils.replacePattern(s, "\\r\\n|[\\r\\n]", " ").trim { it <= ' ' }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9 && resultCode == RESULT_OK) {
            // The chosen image is shown in the avatar at once, with the same circle crop used for
            // the stored picture.
            selectedImageUri = data!!.data

            val request: RequestCreator = Picasso.get().load(selectedImageUri)
            request.transform(CircleTransform())
            request.into(findViewById(R.id.profile_settings_avatar) as ImageView, null)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_profile_settings)
        (findViewById(R.id.toolbar_title) as TextView).setText(R.string.settings)
        (findViewById(R.id.toolbar_back) as ImageView).setOnClickListener(ProfileSettingsClickHandler(this, 0))
        (findViewById(R.id.profile_settings_sign_out) as CardView).setOnClickListener(
            ProfileSettingsClickHandler(
                this,
                1
            )
        )
        // Without a user extra, only the toolbar title and the back and sign-out handlers are set
        // up; the fields, flags and other click handlers are skipped.
        val user: User = intent.getParcelableExtra("user") ?: return

        Tracker.trackLocation(AnalyticsEvent.ProfileSettingsViewed, "Profile")

        val request: RequestCreator = Picasso.get().load(user.picture)
        request.transform(CircleTransform())
        request.into(findViewById(R.id.profile_settings_avatar) as ImageView, null)
        (findViewById(R.id.profile_settings_first_name) as EditText).setText(user.FirstName)
        (findViewById(R.id.profile_settings_last_name) as EditText).setText(user.LastName)
        (findViewById(R.id.profile_settings_bio) as EditText).setText(user.displayBio)
        // Null preferences also end setup early, before the version text and the avatar and done
        // handlers are attached.
        val prefs: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get())
        if (prefs == null) {
            return
        }
        this.prefs = prefs
        if (prefs.getBoolean("isProfilePictureBlocked", false)) {
            (findViewById(R.id.profile_settings_change_avatar) as TextView).visibility = View.INVISIBLE
        }

        // Restricted or managed accounts get non-focusable name and bio fields, which show their
        // values but cannot be typed into.
        if (prefs.getBoolean("isRestricted", false) || prefs.getBoolean("isManaged", false)) {
            (findViewById(R.id.profile_settings_first_name) as EditText).isFocusable = false
            (findViewById(R.id.profile_settings_last_name) as EditText).isFocusable = false
            (findViewById(R.id.profile_settings_bio) as EditText).isFocusable = false
        }

        // RxTextView emits the current text on subscription and then each change, and each value
        // goes to CallbackDispatcher.
        RxTextView.textChanges(findViewById(R.id.profile_settings_first_name) as EditText)
            .subscribe(CallbackDispatcher(this))
        // The version text pairs a fixed version name with the installed versionCode; a missing
        // package is only logged and leaves the label unchanged.
        try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionCode: Int = packageInfo.versionCode
            (findViewById(R.id.profile_settings_version) as TextView).text =
                String.format("Version %s (%d)", "2.3.17", versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "Could not display version")
        }

        (findViewById(R.id.profile_settings_avatar) as ImageView).setOnClickListener(
            ProfileSettingsClickHandler(
                this,
                2
            )
        )
        (findViewById(R.id.profile_settings_change_avatar) as TextView).setOnClickListener(
            ProfileSettingsClickHandler(
                this,
                3
            )
        )
        (findViewById(R.id.toolbar_done) as ImageView).setOnClickListener(ProfileSettingsClickHandler(this, 4))
    }
}
