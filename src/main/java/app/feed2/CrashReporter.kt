/*
 * Wraps Firebase Crashlytics for recording exceptions and log messages, and works out a
 * tracking-consent state. updateConsent reads the reduceTracking preference, the current user and
 * a feature flag, and stores the result in trackingConsent. The other fields are fixed lists and
 * values set when the object is created.
 */
package app.feed2

import app.feed.BrowseTabFragment
import app.feed.FeedsTabContainerFragment
import app.feed.FeedsTabsFragment
import app.feed.NotificationsTabFragment
import app.feed.ProfileTabFragment
import com.telvodor.android.TelvodorApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.reflect.KClass
import androidx.preference.PreferenceManager

internal object CrashReporter {
    enum class ConsentStatus { PENDING, GRANTED, NOT_GRANTED }

    /**
     * Starts as PENDING and changes only when updateConsent is called.
     */
    var trackingConsent = ConsentStatus.PENDING

    val allowedHosts =
        listOf("app.example")

    private val environment = "production".takeIf { it != "rel" } ?: "release"
    private val defaultConsent = ConsentStatus.PENDING
    private val ignoredExceptionTypes: Array<KClass<*>> = arrayOf(
        BrowseTabFragment::class,
        FeedsTabsFragment::class,
        FeedsTabContainerFragment::class,
        NotificationsTabFragment::class,
        ProfileTabFragment::class
    )
    private val noIgnoredTypes: Array<KClass<*>> = arrayOf()

    @JvmStatic
    fun recordException(e: Throwable, message: String = "exception") {
        // Only the throwable is sent to Crashlytics.
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    @JvmStatic
    fun logMessage(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }

    fun updateConsent() {
        // Precedence: reduceTracking true gives NOT_GRANTED even for a signed-in user. Otherwise,
        // a current user with allowRum set gives GRANTED. Any other case stays PENDING, for
        // example a signed-in user with allowRum off.
        var consent = ConsentStatus.PENDING

        if (PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.context!!)
                .getBoolean("reduceTracking", false)
        ) {
            consent = ConsentStatus.NOT_GRANTED
        } else if (UserRepository.getCurrentUser() != null) {
            if (FeatureFlags.allowRum) {
                consent = ConsentStatus.GRANTED
            }
        }

        trackingConsent = consent
    }
}
