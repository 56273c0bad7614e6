package app.network

import app.feed2.AuthSession
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a 401 of the data API: refreshes the access token once and repeats the request with the new one.
 * When no new token comes, the session has expired and the 401 goes to the caller.
 */
class TokenAuthenticator : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        val sentHeader = response.request().header("Authorization")
        // A session already reported expired is renewed by its biometric prompt, not by a request meanwhile.
        if (AuthSession.currentAuthStatus == 3) return null
        if (response.priorResponse() == null) {
            val refreshed = CountDownLatch(1)
            AuthSession.refreshSession { refreshed.countDown() }
            refreshed.await(30, TimeUnit.SECONDS)
            val token = AuthSession.authToken
            if (token != null && "Bearer $token" != sentHeader) {
                return response.request().newBuilder().header("Authorization", "Bearer $token").build()
            }
        }
        // Reported once: not again by requests that waited while its prompt was up (3) or until the sign-out (1).
        val status = AuthSession.currentAuthStatus
        if (status != 1 && status != 3) AuthSession.notifySessionExpired()
        return null
    }
}
