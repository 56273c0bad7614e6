/*
 * Keeps the sign-in state. Tokens, org host and the biometric setting live in SecurePreferences,
 * with in-memory caches in front of them, and an integer status sits in authStatus, guarded by
 * lock. Getters fill their cache on first use. Writers commit to preferences and then reset or set
 * the cache. saveLoginResponse and markBiometricPrompt set the status to 4, refreshSession to 2,
 * clearSession to 1 and notifySessionExpired to 3, while currentAuthStatus turns a stored 0 into 4
 * once a token exists. Network calls go through RxJava and are observed on the io scheduler.
 */
package app.feed2

import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.telvodor.android.ApiClients
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.network.LoginResponse
import com.telvodor.android.services.AnalyticsEvent
import com.telvodor.android.services.FCMMessagingService
import app.events.LoggedOutEvent
import com.securepreferences.SecurePreferences
import org.greenrobot.eventbus.EventBus
import org.threeten.bp.Instant
import rx.schedulers.Schedulers
import java.util.concurrent.CountDownLatch

internal object AuthSession {
    // 0 = not yet known, 1 = signed out, 2 = refreshing token, 3 = session expired, 4 = authorized
    @JvmStatic
    var authStatus: Int = 0

    /**
     * Monitor taken around every write of authStatus in this object and around the
     * read-and-promote step in currentAuthStatus.
     */
    private val lock = Object()

    @JvmStatic
    fun markBiometricPrompt() {
        // The analytics event is sent outside the lock. The stored status then becomes 4 from any
        // earlier value, but currentAuthStatus still reports 1 while no auth token is stored.
        Tracker.trackLocation(AnalyticsEvent.Logon, "Biometric Prompt")

        synchronized(lock) {
            authStatus = 4
        }
    }

    // Keys

    private const val KEY_AUTH_TOKEN = "authToken"
    private const val KEY_REFRESH_TOKEN = "refreshToken"
    private const val KEY_USER_ORG_HOST = "userOrgHost"
    private const val KEY_BIOMETRIC_ENABLED = "biometricEnabled"
    /**
     * saveLoginResponse writes this key and the next one together: the lifetime in seconds as the
     * server sent it, and the acquire time in epoch milliseconds. For example, a lifetime of 3600
     * is 3 600 000 ms.
     */
    private const val KEY_TOKEN_EXPIRATION = "tokenExpiration"
    private const val KEY_TOKEN_ACQUIRED = "tokenAcquired"

    // Defaults

    private const val DEFAULT_ORG_HOST = "https://app.example"

    // Cache

    private var cachedOrgHost: String? = null

    /**
     * A null cache means the value has not been read yet, so the authToken getter goes to
     * preferences.
     */
    private var cachedAuthToken: String? = null

    private var cachedRefreshToken: String? = null

    /**
     * Nullable so that null means not read yet, which is different from a stored false.
     */
    private var cachedBiometricEnabled: Boolean? = null

    /**
     * Exposed to Java as a plain static field; clearSession resets it to null.
     */
    @JvmField
    var cachedUserId: String? = null

    @JvmStatic
    var cachedDbKey: String? = null

    @JvmStatic
    fun clearSession() {
        // Status 1 is set before preferences are wiped, so a concurrent currentAuthStatus call
        // reports signed out even while a token is still stored.
        synchronized(lock) {
            AuthSession.authStatus = 1
        }

        // removeAll() takes every key out of these preferences, not only the auth keys. commit = true
        // finishes the write before the caches are dropped, so a later read cannot bring old
        // values back.
        val preferences = SecurePreferences(TelvodorApplication.context).apply {
            edit(commit = true) {
                TelvodorApplication.removeAll(PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.context!!))
            }
        }

        // Dropping the caches makes each getter read preferences again on its next call instead of
        // returning values held in memory.
        cachedOrgHost = null
        cachedAuthToken = null
        cachedRefreshToken = null
        cachedBiometricEnabled = null
        cachedUserId = null

    }

    @JvmStatic
    fun notifySessionExpired() {
        // Status 3 is set before the event is posted, so a subscriber that checks
        // currentAuthStatus sees the expired state while a token is still stored.
        synchronized(lock) {
            authStatus = 3
        }

        // A sticky post keeps the event in EventBus, so subscribers that register later still
        // receive it.
        EventBus.getDefault().postSticky(LoggedOutEvent())
    }

    /**
     * True whenever no auth token is stored, whatever authStatus holds, and also when a token
     * exists but the stored status is 1.
     */
    @JvmStatic
    val isLoggedOut: Boolean
        get() = currentAuthStatus == 1

    /**
     * Example: with a token and a stored 0, the status is set to 4 and 4 is returned. With a token
     * and a stored 3, 3 is returned. Without a token, 1 is returned and the stored field is left
     * unchanged. Reading authToken here may read preferences while the lock is held.
     */
    @JvmStatic
    val currentAuthStatus: Int
        // We assume if we have an auth token that we are in one
        // of the authorized states ...
        get() = synchronized(lock) {
            if (authToken != null) {
                if (AuthSession.authStatus == 0) {
                    AuthSession.authStatus = 4
                }

                AuthSession.authStatus
            } else {
                1
            }
        }

    @JvmStatic
    var orgHost: String
        get() {
            // The cache wins when it is set; otherwise the stored host is read, and the default
            // host is used when the key is absent.
            var value = cachedOrgHost
            if (value == null) {
                value = SecurePreferences(TelvodorApplication.context).getString(
                    KEY_USER_ORG_HOST,
                    DEFAULT_ORG_HOST
                )
            }
            // A stand-in server (system property telvodor.orgHost) takes the place of the default org host.
            if (value == DEFAULT_ORG_HOST) value = System.getProperty("telvodor.orgHost") ?: value

            // The resolved value is cached, including any override taken from the system property,
            // so later reads skip both lookups.
            cachedOrgHost = value
            // getString returns a nullable String, so the default is applied once more here.
            return value ?: DEFAULT_ORG_HOST
        }
        set(value) {
            SecurePreferences(TelvodorApplication.context).edit(commit = true) {
                putString(KEY_USER_ORG_HOST, value)
            }

            // The cache is cleared rather than set, so the next read reloads the stored value and
            // applies the system-property override again.
            cachedOrgHost = null
        }

    @JvmStatic
    val authToken: String?
        get() {
            // A null token is not remembered: each call reads preferences again until a token is
            // stored. saveLoginResponse clears this cache so that the new token is loaded.
            var value = cachedAuthToken
            if (value == null) {
                value = SecurePreferences(TelvodorApplication.context).getString(
                    KEY_AUTH_TOKEN,
                    null
                )
            }

            cachedAuthToken = value
            return value
        }

    @JvmStatic
    fun setBiometricEnabled(enabled: Boolean) {
        // Commits first, then caches the value directly, so the next isBiometricEnabled call needs
        // no preference read.
        SecurePreferences(TelvodorApplication.context).edit(commit = true) {
            putBoolean(KEY_BIOMETRIC_ENABLED, enabled)
        }

        cachedBiometricEnabled = enabled
    }

    @JvmStatic
    val isBiometricEnabled: Boolean
        get() {
            var value = cachedBiometricEnabled
            if (value == null) {
                // Defaults to false when the key has never been written.
                value = SecurePreferences(TelvodorApplication.context).getBoolean(
                    KEY_BIOMETRIC_ENABLED,
                    false
                )
            }

            cachedBiometricEnabled = value
            return value ?: false
        }

    @JvmStatic
    fun registerDevice() {
        // Without a pending push token there is nothing to register, and the method returns at
        // once.
        val deviceId = FCMMessagingService.pendingToken ?: return

        // Success and error both count down. The calling thread stays blocked at await until the
        // request finishes either way, and the response is discarded.
        val latch = CountDownLatch(1)

        ApiClients.getCurrentAuthApi()
            .protectDeviceId("mobile", deviceId)
            .observeOn(Schedulers.io())
            .subscribe({ latch.countDown() }, { latch.countDown() })

        latch.await()
    }

    @JvmStatic
    fun refreshSession(callback: () -> Unit) {
        val previousStatus: Int
        synchronized(lock) {
            // A refresh already running (status 2) makes this call return without invoking its
            // callback.
            if (currentAuthStatus == 2) {
                return
            }
            // Signed out, there is no session to renew: the callback runs, and the signed-out status stays.
            if (currentAuthStatus == 1) return callback()

            // The stored field is saved, not currentAuthStatus. The check above has already
            // promoted a stored 0 to 4 when a token exists. For example, a stored 0 with a token
            // gives previousStatus 4, and a stored 3 gives 3.
            previousStatus = AuthSession.authStatus
            AuthSession.authStatus = 2
        }

        val refreshToken = SecurePreferences(TelvodorApplication.context)
            .getString(KEY_REFRESH_TOKEN, null) ?: return

        // Status 2 is set before the request starts, so concurrent calls stop at the check above
        // until this one ends.
        val api = ApiClients.getCurrentAuthApi()

        // The callback runs on both success and failure. A failure does not change authStatus
        // for good: it goes back to the status found before the refresh, so later calls refresh again.
        api.refreshToken("refresh_token", refreshToken, "mobile")
            .observeOn(Schedulers.io())
            .doOnError { synchronized(lock) { authStatus = previousStatus } }
            .subscribe({ response ->
                saveLoginResponse(response)
                // saveLoginResponse runs first, so the callback already sees status 4 and the new
                // token in the cache's source.
                callback()
            }, { callback() })
    }

    @JvmStatic
    fun saveLoginResponse(response: LoginResponse) {
        // The timestamp is taken before the token checks and is stored as epoch milliseconds.
        val currentTime = Instant.now().toEpochMilli()

        // Both tokens are required. If either is missing, nothing is written and the status is
        // left unchanged.
        val accessToken = response.accessToken ?: return
        val refreshToken = response.refreshToken ?: return
        val expiresSeconds = response.expiresSeconds

        // All four values go in one committed edit, so a later read never sees a new access token
        // beside the old refresh token.
        SecurePreferences(TelvodorApplication.context).edit(commit = true) {
            putString(KEY_AUTH_TOKEN, accessToken)
            putString(KEY_REFRESH_TOKEN, refreshToken)
            putLong(KEY_TOKEN_EXPIRATION, expiresSeconds)
            putLong(
                KEY_TOKEN_ACQUIRED,
                currentTime
            )
        }

        // Clearing rather than setting the cache makes the next authToken read load the committed
        // value.
        cachedAuthToken = null

        synchronized(lock) {
            authStatus = 4
        }
    }
}
