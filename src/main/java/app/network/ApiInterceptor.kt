package app.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The interceptor of the sign-in API client: asks for JSON answers.
 */
class ApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
    }
}
