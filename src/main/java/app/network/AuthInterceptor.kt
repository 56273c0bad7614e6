/*
 * Adds a bearer Authorization header to each request when AuthSession holds a token. Without a
 * token, the call is canceled unless its path is a track or screen call. On a TLS handshake
 * failure, the interceptor logs out and sends the original request again without the header.
 */
package app.network

import app.feed2.AuthSession
import com.telvodor.android.TelvodorApplication
import javax.net.ssl.SSLHandshakeException
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url()
        val requestBuilder = request.newBuilder()

        var authToken = AuthSession.authToken
        if (authToken == null) {
            // Without a token only the screen and event tracking calls may go out; any other call is canceled
            val segments = url.pathSegments()
            // For example, /v1/events/user/track has four segments and segments[3] is "track", so
            // it is not canceled.
            if (segments.size != 4
                    || (segments[3] != "track"
                    && segments[3] != "screen")) {
                Timber.w("Null AuthToken, canceling network call")
                chain.call().cancel()
            }
            return chain.proceed(request)
        }
        authToken = "Bearer $authToken"
        requestBuilder.header("Authorization", authToken)
        try {
            return chain.proceed(requestBuilder.build())
        } catch (exception: SSLHandshakeException) {
            TelvodorApplication.logout(TelvodorApplication.context, true)
        } catch (exception: Exception) {
            Timber.e(exception, "Exception during api call")
            throw exception
        }

        return chain.proceed(request)
    }

}
