/*
 * Handles text shared in from other apps. It pulls the first http or https URL from the text and
 * offers actions on it through ShareOptionClickListener, using option indexes 0 to 6. When a
 * session exists, the action rows are shown and user settings are refreshed. Otherwise the screen
 * tries biometric re-login or signs out and shows only the login link. A sticky LoggedOutEvent on
 * EventBus, received between onStart and onStop, starts the biometric prompt. Finishing sends a
 * cancel analytics event unless completeShare cleared shouldLogCancel first.
 */
package com.telvodor.android.activities

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.User
import com.telvodor.android.services.AnalyticsEvent
import app.callbacks.BaseTelvodorActivity
import app.callbacks.ShareOptionClickListener
import app.events.LoggedOutEvent
import app.ui.BiometricAuthenticator
import timber.log.Timber
import androidx.preference.PreferenceManager
import app.feed2.AuthSession
import app.feed2.Tracker
import app.feed2.UserRepository
import com.segment.analytics.Properties
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareActivity : BaseTelvodorActivity() {

    @JvmField
    var clipboardManager: ClipboardManager? = null
    @JvmField
    var sharedUrl: String? = null
    /**
     * Cleared only by completeShare, so every other way of finishing counts as a cancel.
     */
    var shouldLogCancel = true
    @JvmField
    val analyticsProperties = Properties()

    /**
     * Shows the five action rows and hides the login link, the reverse of logoutFromShare.
     * runOnUiThread lets this be called from a background thread.
     */
    override fun onRefreshComplete() {
        runOnUiThread(Runnable {
            findViewById<LinearLayout>(R.id.share_mark_complete).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.share_queue).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.share_recommend).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.share_add_to_target).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.share_add_to_pathway).visibility = View.VISIBLE
            findViewById<TextView>(R.id.share_login).visibility = View.GONE
        })
    }

    override fun finish() {
        if (shouldLogCancel) {
            Tracker.sendEvent("Mobile Share Sheet Canceled", analyticsProperties)
        }
        super.finish()
    }

    /**
     * Builds a new Input for the shared URL. The organization id is set only when the current user
     * exists, belongs to an org and has a non-null orgId.
     */
    fun buildInput(): Input {
        val input = Input()
        input.url = sharedUrl
        val currentUser = UserRepository.getCurrentUser()
        if (currentUser != null && currentUser.isInOrg && currentUser.orgId != null) {
            input.organizationId = currentUser.orgId
        }

        return input
    }

    fun completeShare() {
        shouldLogCancel = false
        finish()
    }

    /**
     * Runs when no session exists. If biometrics are both permitted in preferences and enabled in
     * AuthSession, the session is marked expired. Otherwise a system-triggered logoff is tracked
     * and the share screen signs out.
     */
    override fun checkBiometricLogin() {
        val biometricPermitted = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get()).getBoolean("biometricAuthPermitted", false)
        val biometricEnabled = AuthSession.isBiometricEnabled
        if (biometricPermitted && biometricEnabled) {
            AuthSession.notifySessionExpired()
        } else {
            Tracker.trackLocation(AnalyticsEvent.Logoff, "System-triggered")
            logoutFromShare()
        }
    }

    /**
     * Signs out without the flag passed as true, then switches the screen to the login-only layout
     * on the UI thread.
     */
    fun logoutFromShare() {
        Timber.i("Share activity account logout")
        TelvodorApplication.logout(this@ShareActivity, false)
        runOnUiThread(Runnable {
            findViewById<LinearLayout>(R.id.share_mark_complete).visibility = View.GONE
            findViewById<LinearLayout>(R.id.share_queue).visibility = View.GONE
            findViewById<LinearLayout>(R.id.share_recommend).visibility = View.GONE
            findViewById<LinearLayout>(R.id.share_add_to_target).visibility = View.GONE
            findViewById<LinearLayout>(R.id.share_add_to_pathway).visibility = View.GONE
            findViewById<TextView>(R.id.share_login).visibility = View.VISIBLE
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores results that arrive after finishing or destruction, and any result other than
        // RESULT_OK.
        if (isFinishing || isDestroyed || resultCode != Activity.RESULT_OK) return
        // request codes: 21 = recommend, 20 = add to pathway
        when (requestCode) {
            21 -> {
                val intent = Intent(this, ShareConfirmActivity::class.java)
                intent.putExtra("confirmationType", ConfirmationType.Recommended)
                startActivity(intent)
                // Each successful path shows a confirmation screen and then finishes through
                // completeShare, so no cancel event is logged. Other request codes fall through
                // with no effect.
                completeShare()
            }
            20 -> {
                val intent = Intent(this, ShareConfirmActivity::class.java)
                intent.putExtra("confirmationType", ConfirmationType.AddedToPathway)
                startActivity(intent)
                completeShare()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this order is required.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        setContentView(R.layout.activity_share)

        val extras = intent.extras
        if (extras == null) {
            // finish() only marks the activity to close. The rest of onCreate still runs, so the
            // listeners and the "Opened" event below are set up even for shares that were
            // rejected.
            finish()
        } else {
            val url = extras.getString(Intent.EXTRA_TEXT)
            if (TextUtils.isEmpty(url)) {
                finish()
            } else {
                // first web URL in the shared text that uses http or https
                var firstMatch: String? = null
                if (url != null) {
                    val m = Patterns.WEB_URL.matcher(url)
                    while (m.find()) {
                        val urlStr = m.group()
                        // Patterns.WEB_URL also matches bare host names without a scheme. Such
                        // matches are skipped, and the loop moves on to the next match.
                        if (urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
                            firstMatch = urlStr
                            break
                        }
                    }
                }
                sharedUrl = firstMatch

                if (sharedUrl == null) {
                    finish()
                }
            }
        }

        findViewById<LinearLayout>(R.id.share_mark_complete).setOnClickListener(ShareOptionClickListener(this@ShareActivity, 0))
        findViewById<LinearLayout>(R.id.share_queue).setOnClickListener(ShareOptionClickListener(this@ShareActivity, 1))
        findViewById<LinearLayout>(R.id.share_recommend).setOnClickListener(ShareOptionClickListener(this@ShareActivity, 2))
        findViewById<LinearLayout>(R.id.share_add_to_target).setOnClickListener(ShareOptionClickListener(this@ShareActivity, 3))
        findViewById<LinearLayout>(R.id.share_add_to_pathway).setOnClickListener(ShareOptionClickListener(this@ShareActivity, 4))
        findViewById<TextView>(R.id.share_login).setOnClickListener(ShareOptionClickListener(this@ShareActivity, 5))
        findViewById<TextView>(R.id.share_cancel).setOnClickListener(ShareOptionClickListener(this@ShareActivity, 6))

        // An empty string stands in for a share that held no usable URL.
        analyticsProperties.putValue("URL", sharedUrl ?: "")
        analyticsProperties.putValue("Location", "Mobile Share Sheet")
        Tracker.sendEvent("Mobile Share Sheet Opened", analyticsProperties)

        // The action rows are shown straight away for a live session, before the settings refresh
        // finishes.
        if (!AuthSession.isLoggedOut) {
            runOnUiThread(Runnable {
                findViewById<LinearLayout>(R.id.share_mark_complete).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.share_queue).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.share_recommend).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.share_add_to_target).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.share_add_to_pathway).visibility = View.VISIBLE
                findViewById<TextView>(R.id.share_login).visibility = View.GONE
            })
            refreshUserSettings()
        } else {
            checkBiometricLogin()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoggedOutEvent) {
        // Sticky, so a logout posted before this screen registered is still delivered in onStart.
        val biometricsAuthenticator = BiometricAuthenticator(this)
        // Success refreshes user settings. Failure logs the error and falls back to the login
        // link.
        // Success renews the session first, and signs out when it can't be renewed.
        biometricsAuthenticator.authenticate({
            AuthSession.refreshSession {
                runOnUiThread {
                    // Any auth status other than 4 after the refresh is treated as not renewed and
                    // signs out.
                    if (AuthSession.authStatus != 4) return@runOnUiThread logoutFromShare()
                    AuthSession.markBiometricPrompt()
                    refreshUserSettings()
                }
            }
        }, {
            Tracker.trackWithProperties(AnalyticsEvent.LoginError, "Context" to "biometric_prompt_failed")
            logoutFromShare()
        }, false)

        // Removing the sticky event keeps it from firing the prompt again on the next onStart.
        EventBus.getDefault().removeStickyEvent(event)
    }

    public override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so events are received only while the screen is
        // visible.
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /** Read by the share option and result handlers. */
        const val DEFAULT_INDEX = 0
    }
}
