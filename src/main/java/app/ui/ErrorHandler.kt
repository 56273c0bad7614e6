package app.ui

import app.feed2.CrashReporter
import com.telvodor.android.util.ServiceListenerException
import retrofit2.HttpException
import timber.log.Timber

/**
 * Logs HTTP and service failures and reports every throwable. Subclasses override the hooks.
 */
open class ErrorHandler {

    open fun handleError(throwable: Throwable) {
        if (throwable is HttpException) {
            // The success body is preferred. The error body is read as a fallback.
            val body = throwable.response()?.body()?.toString()
                    ?: throwable.response()?.errorBody()?.string()

            Timber.d("%s - %s", throwable.code(), body)
            // Only 403 triggers onUnauthorized. Other codes are just logged.
            if (throwable.code() == 403) onUnauthorized()
        }
        if (throwable is ServiceListenerException) {
            val status = throwable.result?.body()?.toString()
                        ?: throwable.result?.errorBody()?.string()

            Timber.d("%s - %s", throwable.result?.code(), status)
            if (throwable.result?.code() == 403) onUnauthorized()
        }
        // Every throwable is recorded, including the ones handled above.
        CrashReporter.recordException(throwable)
    }

    open fun onUnauthorized() {
        // Override this method and add an implementation if necessary
    }

    open fun onGeneralError() {
        // Override this method and add an implementation if necessary
    }

    /** The names InitialDataCallback calls: completion is onGeneralError, a failure handleError. */
    fun onComplete() = onGeneralError()

    fun onError(throwable: Throwable) = handleError(throwable)
}
