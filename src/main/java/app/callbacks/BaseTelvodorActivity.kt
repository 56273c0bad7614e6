/*
 * Shared base activity that keeps process-wide session state in its companion object and drives a
 * periodic token check. scheduleTokenRefresh, called from onCreate and onResume, posts
 * TokenRefreshTask on the main handler. The task refreshes the auth session once more than half
 * the token lifetime has passed, then runs TokenRefreshCheck, which calls refreshUserSettings on
 * the latest activity no sooner than a minute after the last completed sync. requestAccessToken
 * caches a content access token for reuse, and openInput routes an input to the task screen, to a
 * tokenized redirect in a custom tab, or to its plain URL.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatDelegate
import app.feed2.AuthSession
import app.feed2.CrashReporter
import app.feed2.InitialDataCallback
import app.feed2.PushRegistrationCallback
import app.feed2.UserRepository
import app.ui.ErrorHandler
import app.ui.UiHelper
import app.ui.openInCustomTab
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.activities.TasksActivity
import com.telvodor.android.model.Input
import com.telvodor.android.model.User
import com.telvodor.android.model.network.ContentAccessToken
import com.telvodor.android.model.network.PushSubscriptionRequest
import com.telvodor.android.services.FCMMessagingService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.securepreferences.SecurePreferences
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import retrofit2.Response
import rx.schedulers.Schedulers
import org.apache.commons.collections4.map.LRUMap
import org.threeten.bp.Instant
import org.threeten.bp.format.DateTimeFormatter
import timber.log.Timber
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class BaseTelvodorActivity : ParentActivity() {
    /**
     * These hooks are called by the refreshUserSettings error handler on failure and on
     * completion; they do nothing by default.
     */
    open fun onRefreshError(t: Throwable?) {}
    open fun onRefreshComplete() {}

    open fun scheduleTokenRefresh() {
        // The task is scheduled only when authStatus is 4. Removing the callback first keeps a
        // single pending task, and recording the activity lets TokenRefreshCheck refresh the one
        // most recently created or resumed.
        if (AuthSession.authStatus == 4) {
            currentActivity = this
            mainHandler.removeCallbacks(tokenRefreshTask)
            mainHandler.postDelayed(tokenRefreshTask, TimeUnit.SECONDS.toMillis(15))
        }
    }

    /**
     * A cached token is reused or a new one is fetched, then url plus suffix opens through the
     * organisation's redirect page. No error callback is passed, so a failed request is only
     * logged.
     */
    fun openUrlWithToken(url: String, suffix: String) {
        requestAccessToken(RedirectWithToken(url, suffix, this), null, false)
    }

    fun openWebView(path: String, suffix: String) = openUrlWithToken(path, suffix)

    fun openInputById(inputId: Long) {
        var input: Input? = null
        // inputId is a Long, so only digits reach the SQL. The cursor is closed on both branches,
        // and only the first row is used; if no row matches, a warning is logged and nothing
        // opens.
        val cursor = TelvodorApplication.getDatabase().query("SELECT * FROM input WHERE inputId=$inputId")
        if (cursor != null && cursor.moveToFirst()) {
            input = Input.buildFromCursor(cursor)
            cursor.close()
        } else {
            cursor?.close()
            Timber.w("No input found for input id %d", inputId)
        }
        if (input != null) {
            openInput(input)
        }
    }

    fun openInput(input: Input) {
        // Routing order: tasks open TasksActivity for a result under request code 6; otherwise a
        // non-YouTube input with an internal URL opens through the token redirect, where posts and
        // Vimeo videos get no suffix and the rest get "&view=true"; otherwise a non-empty external
        // url opens directly in a custom tab; anything else opens nothing.
        if ("Task" == input.inputType) {
            val intent = Intent(this, TasksActivity::class.java)
            intent.putExtra("task", input)
            startActivityForResult(intent, 6)
            overridePendingTransition(R.anim.slide_in_left, R.anim.stay)
        } else if (input.internalUrl != null && !input.isYouTubeVideo) {
            if ("Post" == input.inputType || input.isVimeoVideo) {
                openUrlWithToken(input.internalUrl ?: return, "")
            } else {
                openUrlWithToken(input.internalUrl ?: return, "&view=true")
            }
        } else if (input.url != null && input.url!!.isNotEmpty()) {
            val inputUrl = Uri.parse(input.url)
            openInCustomTab(inputUrl, this)
        }
    }

    fun refreshUserSettings() {
        // The isSyncing flag admits one sync at a time, and a call made while a sync is running
        // returns at once.
        synchronized(isSyncing) {
            if (!isSyncing) {
                Timber.i("Refreshing user and org settings")
                isSyncing = true
            } else {
                return
            }
        }
        // handleError reports the failure, clears the flag and notifies the subclass.
        // onGeneralError is treated as completion: it clears the flag and stamps lastSyncTime, so
        // TokenRefreshCheck waits another 60 seconds.
        val errorHandler: ErrorHandler = object : ErrorHandler() {
            override fun handleError(t: Throwable) {
                CrashReporter.recordException(t)
                isSyncing = false
                onRefreshError(t)
                super.handleError(t)
            }

            override fun onGeneralError() {
                isSyncing = false
                lastSyncTime = Instant.now()
                onRefreshComplete()

                // Register any pending push subscription
                val user: User? = UserRepository.getCurrentUser()
                // profileKey is empty when there is no current user or the user has no profile
                // key.
                val profileKey = if (user == null) "" else user.userProfileKey?.toString() ?: ""
                Timber.i("Checking for pending push notification registrations")
                // cachedProfileId serves as the pending device token. When it is absent and
                // FCMMessagingService also holds no pending token, the missing device id is only
                // logged.
                val pendingToken: String? = UserRepository.cachedProfileId
                if (pendingToken != null) {
                    val request = PushSubscriptionRequest()
                    request.DeviceToken = pendingToken
                    CrashReporter.logMessage("User $profileKey registering for push notifications with device $pendingToken")
                    // The response is observed on the IO scheduler; success goes to
                    // PushRegistrationCallback with kind 0, and failure goes to
                    // DispatchingCallback with the token and profile key.
                    Api.createApiService().registerPush(request)
                        .observeOn(Schedulers.io())
                        .subscribe(PushRegistrationCallback(profileKey, 0), DispatchingCallback(pendingToken, profileKey))
                } else if (FCMMessagingService.pendingToken == null) {
                    CrashReporter.logMessage("User $profileKey has no Device ID and cannot register for push notifications")
                }
            }
        }
        // Both the success and error paths use InitialDataCallback with the same handler, told
        // apart by kind 0 and kind 1.
        Api.createApiService().initialData
            .subscribeOn(Schedulers.io())
            .subscribe(InitialDataCallback(errorHandler, 0), InitialDataCallback(errorHandler, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val locale = Locale.getDefault().toString()
        // The device locale is attached to Crashlytics reports as a custom key.
        FirebaseCrashlytics.getInstance().setCustomKey("Locale", locale)
        scheduleTokenRefresh()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onPause() {
        // isForeground is shared by all activities, so it follows the most recent pause or resume
        // of any of them.
        isForeground = false
        super.onPause()
    }

    override fun onResume() {
        isForeground = true
        super.onResume()
        scheduleTokenRefresh()
        // Activities marked UnmonitoredActivity skip UiHelper.onResume.
        if (this !is UnmonitoredActivity) {
            UiHelper.onResume(this, true)
        }
    }

    /**
     * The task reposts itself every 2 seconds while logged in. When it finds the session logged
     * out, it returns without reposting, so the loop stops until scheduleTokenRefresh posts it
     * again.
     */
    class TokenRefreshTask : Runnable {
        override fun run() {
            mainHandler.removeCallbacks(this)
            if (AuthSession.isLoggedOut) {
                return
            }
            val callback = TokenRefreshCheck
            val appPreferences = SecurePreferences(TelvodorApplication.context)
            val expiresIn = appPreferences.getLong("tokenExpiration", 0L)
            // AuthSession stores the acquisition time in milliseconds; the check below counts seconds.
            val savedAt = appPreferences.getLong("tokenAcquired", 0L) / 1000
            val now = Instant.now()
            // Both values are in seconds here. For example, tokenExpiration 3600 with acquisition
            // at second 1000 triggers a refresh once now passes second 2800; with neither key
            // stored, both are 0 and any time qualifies. In the background no refresh is made and
            // only the check runs.
            if (now.epochSecond - savedAt > expiresIn / 2) {
                if (isForeground) {
                    // The check is handed to refreshSession instead of being run here.
                    AuthSession.refreshSession(callback)
                } else {
                    callback.invoke()
                }
            } else {
                callback.invoke()
            }
            // The task reposts even after a refresh, so checks continue every 2 seconds.
            mainHandler.postDelayed(this, 2000L)
        }
    }

    /**
     * The token and url plus suffix are URL-encoded as two query values, so the suffix stays
     * inside redirectUri; for example, "/p?id=1" plus "&view=true" becomes
     * "%2Fp%3Fid%3D1%26view%3Dtrue".
     */
    class RedirectWithToken(val url: String, val suffix: String, val activity: BaseTelvodorActivity) : (ContentAccessToken) -> Unit {
        override fun invoke(contentAccessToken: ContentAccessToken) {
            val token = URLEncoder.encode(contentAccessToken.AccessToken, "utf-8")
            val redirectUri = URLEncoder.encode(url + suffix, "utf-8")
            val redirectUrl = AuthSession.orgHost + "/mobile/redirect?platform=Android&token=" + token + "&redirectUri=" + redirectUri
            val inputUrl = Uri.parse(redirectUrl)
            openInCustomTab(inputUrl, activity)
        }
    }

    /** Keeps a fetched content access token for reuse and hands it to [success]. */
    class TokenSuccessCallback(val success: (ContentAccessToken) -> Unit, val error: (() -> Unit)?) : Action1<Response<ContentAccessToken>> {
        override fun call(response: Response<ContentAccessToken>) {
            val token = response.body()
            // A response without a body is treated as a failure and leaves the cached token
            // unchanged.
            if (token == null) {
                error?.invoke()
                return
            }
            // Storing the token in the companion lets requestAccessToken reuse it for later calls.
            accessToken = token
            success.invoke(token)
        }
    }

    /** A failed token request is logged and reported to [error], if given. */
    class TokenErrorCallback(val error: (() -> Unit)?, val kind: Int) : Action1<Throwable> {
        override fun call(t: Throwable) {
            Timber.e(t, "Content access token request failed")
            error?.invoke()
        }
    }

    /**
     * A refresh runs only when logged in, in the foreground and not already syncing, and only
     * after 60 seconds have passed since lastSyncTime: with a last sync at second t, the first
     * check after t+60 triggers it.
     */
    object TokenRefreshCheck : () -> Unit {
        override fun invoke() {
            if (!AuthSession.isLoggedOut && isForeground && !isSyncing) {
                if (Instant.now().compareTo(lastSyncTime.plusSeconds(60L)) > 0) {
                    val currentActivity: BaseTelvodorActivity? = currentActivity
                    // If no activity has scheduled the task yet, currentActivity is null and
                    // nothing refreshes.
                    currentActivity?.refreshUserSettings()
                }
            }
        }
    }

    /**
     * This state is process-wide and shared by every activity. Handler() binds to the looper of
     * the thread that initialises the companion, and the refresh task runs on that thread.
     */
    companion object {
        var isForeground = true
        var isSyncing = false
        var accessToken: ContentAccessToken? = null
        var currentActivity: BaseTelvodorActivity? = null
        /**
         * Each of these LRU caches holds 20 entries and evicts the least recently used one;
         * postDrafts is an unbounded map that allows a null key.
         */
        var internalUrlCache: LRUMap<Long, String> = LRUMap(20)
        var externalUrlCache: LRUMap<Long, String> = LRUMap(20)
        var takeawayDrafts: LRUMap<Long, String> = LRUMap(20)
        val postDrafts: MutableMap<Long?, String> = HashMap()
        var lastSyncTime: Instant = Instant.now()
        /**
         * ValidUntil must carry an offset or zone, because Instant.from cannot resolve a plain
         * local date-time and throws.
         */
        var dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME
        val mainHandler = Handler()
        val tokenRefreshTask = TokenRefreshTask()

        /**
         * The cached token is reused while the current time is more than 120 seconds before its
         * expiry, or at any time when ignoreTimeout is set. For example, a token valid until
         * 12:00:00Z is reused at 11:57:59Z, but at 11:58:30Z a new one is fetched.
         */
        fun requestAccessToken(success: (ContentAccessToken) -> Unit, error: (() -> Unit)?, ignoreTimeout: Boolean) {
            val currentTime = Instant.now()
            val token = accessToken
            if (token != null) {
                val expiryTime = Instant.from(dateTimeFormatter.parse(token.ValidUntil))
                if (currentTime.compareTo(expiryTime.minusSeconds(120)) < 0 || ignoreTimeout) {
                    success.invoke(token)
                    return
                }
            }
            Api.createApiService().getContentAccessToken()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(TokenSuccessCallback(success, error), TokenErrorCallback(error, 0))
        }
    }
}
