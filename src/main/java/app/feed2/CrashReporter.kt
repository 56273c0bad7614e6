package app.feed2

import app.feed.BrowseTabFragment
import app.feed.FeedsTabContainerFragment
import app.feed.FeedsTabsFragment
import app.feed.NotificationsTabFragment
import app.feed.ProfileTabFragment
import com.telvodor.android.TelvodorApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import f3.ConsentStatus
import kotlin.reflect.KClass
import x0.PreferencesProvider
import y1.LogFlusher

internal object CrashReporter {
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
        // Logs are flushed after each record.
        FirebaseCrashlytics.getInstance().recordException(e)
        LogFlusher.flush()
    }

    @JvmStatic
    fun logMessage(message: String) {
        // Each message is flushed at once rather than batched.
        FirebaseCrashlytics.getInstance().log(message)
        LogFlusher.flush()
    }

    /**
     * The reduceTracking preference always wins. Consent is granted only for a signed-in user with
     * rumFlag set, and otherwise stays pending.
     */
    fun updateConsent() {
        var consent = ConsentStatus.PENDING

        if (PreferencesProvider.getDefaultSharedPreferences(TelvodorApplication.appContext)
                .getBoolean("reduceTracking", false)
        ) {
            consent = ConsentStatus.NOT_GRANTED
        } else if (UserSession.currentUser() != null) {
            if (FeatureFlags.rumFlag) {
                consent = ConsentStatus.GRANTED
            }
        }

        LogFlusher.setConsent(consent)
    }
}
