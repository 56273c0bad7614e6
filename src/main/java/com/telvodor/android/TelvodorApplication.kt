/*
 * Prepares the process once in onCreate: it sends logs to the crash reporter, sets up time zones,
 * the image loader and fonts, starts feature flags and a background startup task, and fetches a
 * push token. The companion holds state for the whole process: the application context, an
 * encrypted database opened lazily with a stored key, and a cached current user. get, getDatabase
 * and logout all rely on context!!, so they work only after onCreate has set it. logout undoes
 * most of that state and may send the user back to the login screen.
 */
package com.telvodor.android

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.DisplayMetrics
import android.util.Log
import app.callbacks.BaseTelvodorActivity
import app.callbacks.CallbackDispatcher2
import app.callbacks.CallbackDispatcher3
import app.callbacks.RequestCallbacks
import app.callbacks.RequestResultCallback
import com.telvodor.android.activities.LoginActivity
import com.telvodor.android.model.User
import com.telvodor.android.services.FCMMessagingService
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.Gson
import com.jakewharton.threetenabp.AndroidThreeTen
import com.securepreferences.SecurePreferences
import com.launchdarkly.sdk.UserAttribute
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig
import core.ApplicationStartupTask
import app.feed2.AuthSession
import app.feed2.CrashReporter
import app.feed2.FeatureFlags
import app.feed2.UserRepository
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils
import io.github.inflationx.viewpump.ViewPump
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import listeners.TableSetListener
import net.sqlcipher.database.SQLiteException
import androidx.preference.PreferenceManager
import rx.schedulers.Schedulers
import schedulers.DatabaseSchedulers
import storage.CursorQuery
import storage.Database
import app.ui.PreferenceProperty
import timber.log.Timber

class TelvodorApplication : Application() {

    /**
     * Sends every log except verbose ones to CrashReporter: the message is logged and any
     * throwable is recorded as an exception, so both are reported when both are present. The tag
     * is ignored.
     */
    class LogTree: Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (priority == Log.VERBOSE) {
                return
            }

            message?.let {
                CrashReporter.logMessage(it)
            }

            t?.let {
                CrashReporter.recordException(it)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        displayMetrics = resources.displayMetrics

        // Plant the crash-reporting log tree only once
        // The crash-reporting tree is added only when no tree is planted, so messages are not
        // reported twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(LogTree())
        } else {
            Timber.w("Unexpected Timber tree already planted")
        }

        // Time zone rules are read from the bundled TZDB asset
        AndroidThreeTen.init(this)
        // Picasso finds its context through a provider that only a merged manifest declares: hand it the app,
        // once per process (a test run creates the application again in the same process).
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(com.squareup.picasso.Picasso.Builder(this).build())
        } catch (alreadySet: IllegalStateException) {
        }

        val fontsDefaultPathAttributeId = R.attr.fontPath

        val interceptors = ArrayList<CalligraphyInterceptor>()
        val interceptor = CalligraphyInterceptor(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("Inter-Medium.otf")
                .setFontAttrId(fontsDefaultPathAttributeId)
                .build()
        )
        interceptors.add(interceptor)
        // Inflated views get Inter-Medium by default, unless a view sets the fontPath attribute to
        // choose another font.
        ViewPump.init(ViewPump.builder().addInterceptor(interceptor).build())

        // Shared typeface span for spannable text.
        typefaceSpan = CalligraphyTypefaceSpan(TypefaceUtils.load(context!!.assets, "Inter-SemiBold.otf"))

        CrashReporter.logMessage("Initializing  launch darkly feature flag service")
        val ldConfig = LDConfig.Builder().mobileKey("YOUR_LAUNCHDARKLY_MOBILE_KEY").build()
        Timber.w("Building launch darkly client")
        // The user object is built before the client exists and is handed to it at init.
        val user = FeatureFlags.buildUser()
        // Waits zero seconds so startup is never blocked. FeatureFlags is marked initialized in
        // every case.
        val client = LDClient.init(this, ldConfig, user, 0)
        FeatureFlags.ldClient = client
        FeatureFlags.initialized = true

        // Background startup work
        GlobalScope.launch { ApplicationStartupTask(this@TelvodorApplication).run() }

        // Initialize Firebase after LaunchDarkly is loaded
        CrashReporter.logMessage("Initializing push notification service")
        // The token is fetched only when none is pending.
        FirebaseApp.initializeApp(this)
        if (FCMMessagingService.pendingToken == null) {
            // forceRefresh is false, so a valid cached installation token may be returned instead
            // of a new one.
            val remoteTask = FirebaseInstallations.getInstance().getToken(false)
            val executor: Executor = TaskExecutors.MAIN_THREAD
            // All three listeners run on the main thread. The completion listener runs on both
            // success and failure, and the two failure listeners run as well when the task fails.
            remoteTask.addOnCompleteListener(executor, CallbackDispatcher2.CALLBACK_7)
            remoteTask.addOnFailureListener(executor, CallbackDispatcher3.throwableLogger)
            remoteTask.addOnFailureListener(executor, RequestCallbacks.TOKEN_REFRESH_FAILED)
        }
        CrashReporter.logMessage("Application fully initialized")
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        @JvmField
        var context: Context? = null
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var databaseHelper: DatabaseHelper? = null
        @JvmField
        var database: Database? = null
        @JvmField
        var databaseConfig: CursorQuery? = null
        @JvmField
        var currentUser: User? = null

        @JvmField
        var displayMetrics: DisplayMetrics? = null

        @JvmField
        val gson = Gson()

        @JvmField
        var typefaceSpan: CalligraphyTypefaceSpan? = null

        /**
         * Throws if called before onCreate has set context. instance returns null in that case
         * instead.
         */
        @JvmStatic
        fun get(): Context = context!!

        @JvmStatic
        val instance: Context?
            get() = context

        @JvmStatic
        val language: String
            get() = Locale.getDefault().toLanguageTag()

        /**
         * Guards against a second logout starting while one is in progress.
         */
        @JvmField
        var isLoggingOut: Boolean? = false

        /**
         * Synchronized on the companion, so two threads cannot build the database at the same
         * moment. The key is taken from AuthSession's cache, then from SecurePreferences under
         * "dbKey", and only then made as a new UUID. The new key is committed at once, before the
         * database is opened with it.
         */
        @JvmStatic
        @Synchronized
        fun getDatabase(): Database {

            if (database == null) {
                if (databaseConfig == null) {
                    databaseConfig = CursorQuery(CursorQuery.DATABASE_VERSION, CursorQuery.TABLE_NAMES)
                }

                databaseHelper = DatabaseHelper(context!!)
                var key = AuthSession.cachedDbKey
                if (key == null) {
                    key = SecurePreferences(context!!).getString("dbKey", null)
                }
                // The cache is set from the stored value before any new key is made, so a freshly
                // generated key reaches AuthSession.cachedDbKey only on a later call, by way of
                // SecurePreferences.
                AuthSession.cachedDbKey = key
                if (key == null) {
                    key = UUID.randomUUID().toString()
                    SecurePreferences(context!!).edit().putString("dbKey", key).commit()
                }

                val tableListener = TableSetListener<Set<String>>()
                // The same TableSetListener object is passed for both listener parameters.
                database = Database(context!!, databaseHelper!!, key!!.toCharArray(), CursorQuery.DATABASE_VERSION,
                        tableListener, tableListener, DatabaseSchedulers.scheduler, CursorQuery.TABLE_NAMES)
                database!!.useLocks = false

                try {
                    database!!.open()
                } catch (e: SQLiteException) {
                    database = null
                    // The file is deleted but the key is kept. The recursive call finds database
                    // null, builds a new helper and opens a new, empty file with that same key.
                    databaseHelper!!.context.deleteDatabase("telvodor-enc.db")

                    // Retry
                    return getDatabase()
                }

            }
            return database!!
        }

        @JvmStatic
        fun getCurrentUser(): User? {
            // Only a non-null result is cached, so a null from UserRepository leads to another
            // lookup on the next call.
            if (currentUser == null) {
                currentUser = UserRepository.getCurrentUser()
            }
            return currentUser
        }

        @JvmStatic
        fun logout(context: Context?, shouldRestartApp: Boolean?) {
            Timber.d("Logging out")
            if(isLoggingOut!!)
            {
                return;
            }
            isLoggingOut = true
            if (AuthSession.authToken != null) {
                // The request runs on the io scheduler without logout waiting for it. Its result
                // and error go to the callbacks given here.
                Api.createApiService().deleteSession()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(RequestResultCallback.SKIPPED_RESPONSE, CallbackDispatcher2.CALLBACK_22)
            }
            AuthSession.clearSession()
            FeatureFlags.identifyUser()

            // Read before any state is cleared. It decides, together with shouldRestartApp,
            // whether the login screen is relaunched.
            val shouldRelaunch = BaseTelvodorActivity.isForeground
            // Delete Local Database then Log Out

            if (databaseHelper != null) {
                databaseHelper!!.context.deleteDatabase("telvodor-enc.db")
            }
            // With database set to null, the next getDatabase call builds a new helper and opens a
            // new file.
            database = null

            // The default preferences are emptied key by key through removeAll. Each file in
            // PreferenceProperty.preferencesByName is instead emptied with clear().
            removeAll(PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.context!!))
            for ((_, preferences) in PreferenceProperty.preferencesByName) {
                preferences.edit().clear().commit()
            }

            this.currentUser = null
            // The device's push token stays with the device: the next user to sign in registers it (refreshUserSettings).
            FCMMessagingService.pendingToken?.let { UserRepository.cachedProfileId = it }

            // Relaunches only when the caller asks for it and an activity was in the foreground.
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the login
            // screen.
            if (shouldRestartApp!! && shouldRelaunch!!) {
                val intent = Intent(context, LoginActivity::class.java)
                intent.addFlags(0x04000000)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                context!!.startActivity(intent)
            } else {
                // Reset only in this branch. After a relaunch, isLoggingOut stays true.
                isLoggingOut = false
            }
            Timber.d("User logged out")
        }

        /** Removes every key one by one: clear() hands change listeners a null key on Android 11+, which rx-preferences emits as an error. */
        @JvmStatic
        fun removeAll(preferences: SharedPreferences) = preferences.edit().apply { preferences.all.keys.forEach { remove(it) } }.commit()
    }
}
