/*
 * Builds Retrofit-backed AuthApi clients for the sign-in host, for a host the caller passes, or
 * for the session's org host, and keeps one Retrofit per host string in a shared map so later
 * calls reuse it. getDefaultAuthApi and getCurrentAuthApi both go through getAuthApi, which falls
 * back to defaultHost when handed null.
 */
package com.telvodor.android

import rx.Observable
import com.telvodor.android.model.network.CheckEmailResponse
import com.telvodor.android.model.network.ForgotPasswordRequest
import com.telvodor.android.model.network.LoginResponse
import com.telvodor.android.model.network.ProtectedDeviceIdResponse
import com.google.gson.GsonBuilder
import app.feed2.AuthSession
import retrofit2.http.Body
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.POST
import okhttp3.ResponseBody
import java.util.HashMap
import app.network.RetrofitFactory
import retrofit2.Response
import retrofit2.Retrofit

object ApiClients {

    @JvmField
    val gson = GsonBuilder().create()
    @JvmField
    val retrofitCache = HashMap<String, Retrofit>()

    /** The sign-in host; the system property telvodor.apiBase replaces it (e.g. a loopback test server). */
    @JvmStatic
    val defaultHost: String
        get() = System.getProperty("telvodor.apiBase") ?: "https://learning.example"

    @JvmStatic
    fun getAuthApi(host: String?): AuthApi {
        val usedHost = host ?: defaultHost
        // On a miss, the new Retrofit is stored before it is returned, so the next call for the
        // same host finds it in the map.
        val retrofit = retrofitCache[usedHost]
            ?: RetrofitFactory.buildRetrofit(usedHost, gson, true).also { retrofit ->
                retrofitCache[usedHost] = retrofit
            }

        // The Retrofit is reused, but create builds a new interface proxy on every call.
        return retrofit.create(AuthApi::class.java)
    }

    @JvmStatic
    fun getDefaultAuthApi(): AuthApi {
        return getAuthApi(defaultHost)
    }

    @JvmStatic
    fun getCurrentAuthApi(): AuthApi {
        // If AuthSession.orgHost is null, getAuthApi falls back to defaultHost.
        return getAuthApi(AuthSession.orgHost)
    }

    /**
     * Three calls post to "oauth/token" and differ only in grant_type and fields. refreshToken
     * returns LoginResponse directly, while exchangeCode and loginWithPassword wrap it in
     * Response.
     */
    interface AuthApi {
        /**
         * The result is not wrapped in Response, so a non-2xx status reaches the subscriber as an
         * error.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        fun refreshToken(
            @Field("grant_type") grant_type: String,
            @Field("refresh_token") refresh_token: String,
            @Field("scope") scope: String
        ): Observable<LoginResponse>


        @FormUrlEncoded
        @POST("api/mobile/device/protectdeviceid")
        fun protectDeviceId(
            @Field("scope") scope: String,
            @Field("deviceId") deviceId: String
        ): Observable<ProtectedDeviceIdResponse>

        /**
         * Wrapped in Response, so a non-2xx status arrives as a value the caller must check.
         */
        @FormUrlEncoded
        @POST("api/telvodor/checkemailmobile")
        fun checkEmail(
            @Field("email") email: String,
            @Field("scope") scope: String
        ): Observable<Response<CheckEmailResponse>>

        @FormUrlEncoded
        @POST("oauth/token")
        fun exchangeCode(
            @Field("grant_type") grant_type: String,
            @Field("scope") scope: String,
            @Field("code") code: String
        ): Observable<Response<LoginResponse>>

        /**
         * This is the only call without form encoding: the request object is sent as the body
         * through the Retrofit's converter.
         */
        @POST("api/mobile/account/forgotpassword")
        fun forgotPassword(@Body request: ForgotPasswordRequest): Observable<Response<ResponseBody>>

        @FormUrlEncoded
        @POST("api/mobile/account/resetpassword")
        fun resetPassword(
            @Field("email") email: String,
            @Field("password") password: String,
            @Field("code") code: String
        ): Observable<ResponseBody>

        @FormUrlEncoded
        @POST("oauth/token")
        fun loginWithPassword(
            @Field("grant_type") grant_type: String,
            @Field("password") password: String,
            @Field("scope") scope: String,
            @Field("username") username: String
        ): Observable<Response<LoginResponse>>
    }
}
