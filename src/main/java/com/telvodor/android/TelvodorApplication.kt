package com.telvodor.android

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.util.Log
import appbase.BaseApplication
import appinstance.AppInstanceProvider
import appprefs.AppPreferences
import app.callbacks.BaseTelvodorActivity
import app.callbacks.CallbackDispatcher2
import app.callbacks.CallbackDispatcher3
import app.callbacks.RequestCallbacks
import app.callbacks.RequestResultCallback
import collectionutils.ListCopies
import com.telvodor.android.activities.LoginActivity
import com.telvodor.android.model.User
import com.telvodor.android.services.FCMMessagingService
import com.google.gson.Gson
import com.launchdarkly.sdk.UserAttribute
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig
import core.ApplicationStartupTask
import app.feed2.AuthSession
import app.feed2.CrashReporter
import app.feed2.FeatureFlags
import app.feed2.UserRepository
import coroutinelaunch.CoroutineLauncher
import coroutinescope.BackgroundScope
import installations.InstallationsClient
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import listeners.TableSetListener
import logging.Logger
import net.sqlcipher.database.SQLiteException
import preferences.PreferencesProvider
import rxscheduling.BackgroundSchedulers
import schedulers.DatabaseSchedulers
import storage.CursorQuery
import storage.Database
import tasks.CompletionListenerEntry
import tasks.MainExecutors
import tasks.RemoteTask
import timezone.AssetZoneRulesInitializer
import timezone.TimeZoneSetup
import app.ui.PreferenceProperty
import viewinflation.InflationPump
import zonerules.ZoneRulesSetup

class TelvodorApplication : BaseApplication() {

    class LogTree: Logger.FormattingSink() {
        /**
         * VERBOSE is dropped and tag is ignored. Message and throwable are forwarded separately,
         * so an entry with both produces two records.
         */
        override fun log(priority: Int, tag: String?, message: String?, t: Throwable?) {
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
        val root = Logger.root
        // The crash-reporting sink is added only when no tree is planted, so messages are not
        // reported twice. treeArray is rebuilt under the lock so readers can iterate a snapshot
        // without locking.
        if (Logger.treeArray.isEmpty()) {
            val tree: Logger.Sink = LogTree()
            require(tree !== root) { "Cannot plant Timber into itself." }
            synchronized(Logger.trees) {
                Logger.trees.add(tree)
                Logger.treeArray = Logger.trees.toTypedArray()
            }
        } else {
            root.warn("Unexpected Timber tree already planted")
        }

        // Time zone rules are read from the bundled TZDB asset
        if (!TimeZoneSetup.initialized.getAndSet(true)) {
            val initializer = AssetZoneRulesInitializer(this, "org/threeten/bp/TZDB.dat")
            if (ZoneRulesSetup.initialized.get()) {
                throw IllegalStateException("Already initialized")
            }
            if (!ZoneRulesSetup.initializer.compareAndSet(null, initializer)) {
                throw IllegalStateException("Initializer was already set, possibly with a default during initialization")
            }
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
        InflationPump.instance = InflationPump(ListCopies.copy(interceptors), true, true, false, null)

        // Shared typeface span for spannable text.
        typefaceSpan = CalligraphyTypefaceSpan(TypefaceUtils.load(context!!.assets, "Inter-SemiBold.otf"))

        CrashReporter.logMessage("Initializing  launch darkly feature flag service")
        val privateAttributes = HashSet<UserAttribute>()
        val mobileKeys = HashMap<String, String>()
        mobileKeys["default"] = "YOUR_LAUNCHDARKLY_MOBILE_KEY"
        val ldConfig = LDConfig(mobileKeys, LDConfig.r, LDConfig.s, LDConfig.t, 100, 30000, 10000, false, true,
                300000, 3600000, false, false, false, privateAttributes, false, false, false, 900000, null, null, 5,
                null, false)
        root.warn("Building launch darkly client")
        val user = FeatureFlags.getLDUser()
        // Waits zero seconds so startup is never blocked. On timeout, interruption or failure it
        // falls back to the client registered under "default", which may be null. FeatureFlags is
        // marked initialized in every case.
        val client = synchronized(LDClient::class.java) {
            LDConfig.o.h("Initializing Client and waiting up to %s for initialization to complete", 0)
            val future = LDClient.init(this, ldConfig, user)
            try {
                future.get(0, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                LDConfig.o.e(e, "Exception during Client initialization")
                LDClient.x["default"]
            } catch (e: ExecutionException) {
                LDConfig.o.e(e, "Exception during Client initialization")
                LDClient.x["default"]
            } catch (e: TimeoutException) {
                LDConfig.o.k("Client did not successfully initialize within %s seconds. It could be taking longer than expected to start up",
                        0)
                LDClient.x["default"]
            }
        }
        FeatureFlags.client = client
        FeatureFlags.isInitialized = true

        // Background startup work
        CoroutineLauncher.launch(BackgroundScope.instance, null, null, ApplicationStartupTask(this, null), 3, null)

        // Initialize Firebase after LaunchDarkly is loaded
        CrashReporter.logMessage("Initializing push notification service")
        // The token is fetched only when none is pending. The completion entry is queued directly
        // on the task, so flushIfComplete is needed to deliver it if the task has already
        // finished.
        if (FCMMessagingService.pendingToken == null) {
            val tokenTask = InstallationsClient.getInstance(AppInstanceProvider.getDefault()).fetchToken(false)
            val remoteTask = tokenTask as RemoteTask<com.google.firebase.installations.a_2>
            val executor: Executor = MainExecutors.main
            remoteTask.listenerQueue.add(CompletionListenerEntry(executor, CallbackDispatcher2.onInstallationTokenComplete))
            remoteTask.flushIfComplete()
            remoteTask.addSuccessListener(executor, CallbackDispatcher3.onTokenSuccess)
            remoteTask.addFailureListener(executor, RequestCallbacks.onTokenFailure)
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

        @JvmStatic
        val language: String
            get() = Locale.getDefault().toLanguageTag()

        @JvmField
        var isLoggingOut: Boolean? = false

        @JvmStatic
        @Synchronized
        fun getDatabase(): Database? {

            if (database == null) {
                if (databaseConfig == null) {
                    databaseConfig = CursorQuery(CursorQuery.DATABASE_VERSION, CursorQuery.TABLE_NAMES)
                }

                databaseHelper = DatabaseHelper(context!!)
                var key = AuthSession.cachedDbKey
                if (key == null) {
                    key = AppPreferences(context!!).getString("dbKey", null)
                }
                // Stores whatever was found, possibly null. A key generated below lives only in
                // preferences, so a later call reads it from there.
                AuthSession.cachedDbKey = key
                if (key == null) {
                    key = UUID.randomUUID().toString()
                    AppPreferences(context!!).edit().putString("dbKey", key).commit()
                }

                val tableListener = TableSetListener<Set<String>>()
                database = Database(context!!, databaseHelper!!, key!!.toCharArray(), CursorQuery.DATABASE_VERSION,
                        tableListener, tableListener, DatabaseSchedulers.scheduler, CursorQuery.TABLE_NAMES)
                database!!.useLocks = false

                // When opening throws SQLiteException, the encrypted file is deleted and the whole
                // method runs again with the same key. Stored data is lost and the database starts
                // empty. This repeats for as long as open keeps throwing.
                try {
                    database!!.open()
                } catch (e: SQLiteException) {
                    database = null
                    databaseHelper!!.context.deleteDatabase("telvodor-enc.db")

                    // Retry
                    return getDatabase()
                }

            }
            return database
        }

        /**
         * Cached after the first non-null load. A null result queries again on each call, and
         * logout clears the cache.
         */
        @JvmStatic
        fun getCurrentUser(): User? {
            if (currentUser == null) {
                currentUser = UserRepository.getCurrentUser()
            }
            return currentUser
        }

        /**
         * isLoggingOut blocks re-entry. It stays true when the login screen is launched and is
         * reset only when there is no relaunch. A null isLoggingOut or shouldRestartApp throws.
         */
        @JvmStatic
        fun logout(context: Context?, shouldRestartApp: Boolean?) {
            Logger.root.debug("Logging out")
            if(isLoggingOut!!)
            {
                return;
            }
            isLoggingOut = true
            // The server logout is sent only while a token exists, so it must come before
            // clearSession. Its result is not awaited.
            if (AuthSession.getAuthToken() != null) {
                Api.createApiService().logout()
                    .subscribeOn(BackgroundSchedulers.io())
                    .observeOn(BackgroundSchedulers.io())
                    .subscribe(RequestResultCallback.onLogoutResult, CallbackDispatcher2.onLogoutError)
            }
            AuthSession.clearSession()
            FeatureFlags.identifyUser()

            // The app relaunches only if an activity is in the foreground.
            val shouldRelaunch = BaseTelvodorActivity.isForeground
            // Delete Local Database then Log Out

            if (databaseHelper != null) {
                databaseHelper!!.context.deleteDatabase("telvodor-enc.db")
            }
            // Dropping the reference makes the next getDatabase() call open a new file.
            database = null

            PreferencesProvider.getPreferences(TelvodorApplication.context).edit().clear().apply()
            for ((_, preferences) in PreferenceProperty.preferencesByName) {
                preferences.edit().clear().commit()
            }

            this.currentUser = null

            if (shouldRestartApp!! && shouldRelaunch!!) {
                val intent = Intent(context, LoginActivity::class.java)
                intent.addFlags(0x04000000)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                context!!.startActivity(intent)
            } else {
                isLoggingOut = false
            }
            Logger.root.debug("User logged out")
        }
    }
}
