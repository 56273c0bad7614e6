package core

import app.feed2.CrashReporter
import com.telvodor.android.TelvodorApplication

/**
 * Background work started by TelvodorApplication.onCreate: opens the local database, so the first
 * screen does not open it on the main thread, and applies the tracking consent for the stored user.
 */
class ApplicationStartupTask(val application: TelvodorApplication) {
    fun run() {
        TelvodorApplication.getDatabase()
        CrashReporter.updateConsent()
    }
}
