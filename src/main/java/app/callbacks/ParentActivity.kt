package app.callbacks

import androidx.appcompat.widget.Toolbar
import app.feed2.AuthSession
import app.feed2.Tracker
import androidx.preference.PreferenceManager
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.services.AnalyticsEvent

/**
 * Base of the app's activities: toolbar set-up with back navigation, and the check run when the
 * session is found expired.
 */
abstract class ParentActivity : ContextWrappingActivity() {

    /** Makes the toolbar the action bar, with an up arrow that goes back. */
    fun setupToolbar(toolbar: Toolbar?) {
        setSupportActionBar(toolbar)
        addToolbarNavigation(toolbar)
    }

    fun setUpToolbar(toolbar: Toolbar?) = setupToolbar(toolbar)

    fun initToolbar(toolbar: Toolbar?) = addToolbarNavigation(toolbar)

    /** Shows the up arrow on the action bar; the toolbar's navigation button goes back. */
    fun addToolbarNavigation(toolbar: Toolbar?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * With biometric login permitted and enabled, the session is marked expired so a biometric
     * prompt can restore it; otherwise the user is logged out and sent to the login screen.
     */
    open fun checkBiometricLogin() {
        val biometricPermitted = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.context!!).getBoolean("biometricAuthPermitted", false)
        if (biometricPermitted && AuthSession.isBiometricEnabled) {
            AuthSession.notifySessionExpired()
        } else {
            Tracker.trackLocation(AnalyticsEvent.Logoff, "System-triggered")
            TelvodorApplication.logout(this, true)
        }
    }
}
