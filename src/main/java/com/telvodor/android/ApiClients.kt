package com.telvodor.android

import calls.ApiCall
import com.telvodor.android.model.network.CheckEmailResponse
import com.telvodor.android.model.network.ForgotPasswordRequest
import com.telvodor.android.model.network.LoginResponse
import com.telvodor.android.model.network.ProtectedDeviceIdResponse
import com.google.gson.GsonBuilder
import app.feed2.AuthSession
import httpannotations.BodyParam
import httpannotations.FormEncoded
import httpannotations.FormField
import httpannotations.PostRequest
import httpbody.ResponseContent
import java.util.HashMap
import app.network.RetrofitFactory
import responses.ApiResponse
import retrofit2.Retrofit

object ApiClients {

    @JvmField
    val gson = GsonBuilder().create()
    @JvmField
    val retrofitCache = HashMap<String, Retrofit>()

    /**
     * One Retrofit instance is cached per host, and a null host uses the default. The service
     * proxy is created anew on every call; only the Retrofit instance is reused.
     */
    @JvmStatic
    fun getAuthApi(host: String?): AuthApi {
        val usedHost = host ?: "https://learning.example"
        val retrofit = retrofitCache[usedHost]
            ?: RetrofitFactory.buildRetrofit(usedHost, gson, true).also { retrofit ->
                retrofitCache[usedHost] = retrofit
            }

        return retrofit.create(AuthApi::class.java)
    }

    @JvmStatic
    fun getDefaultAuthApi(): AuthApi {
        return getAuthApi("https://learning.example")
    }

    @JvmStatic
    fun getCurrentAuthApi(): AuthApi {
        // Follows the organisation host stored in the session, falling back to the default host
        // when it is null.
        return getAuthApi(AuthSession.getOrgHost())
    }

    /**
     * Three calls post to "oauth/token" and differ only in grant_type and fields. refreshToken
     * returns LoginResponse directly, while exchangeCode and loginWithPassword wrap it in
     * ApiResponse.
     */
    interface AuthApi {
        @FormEncoded
        @PostRequest("oauth/token")
        fun refreshToken(
            @FormField("grant_type") grant_type: String,
            @FormField("refresh_token") refresh_token: String,
            @FormField("scope") scope: String
        ): ApiCall<LoginResponse>


        @FormEncoded
        @PostRequest("api/mobile/device/protectdeviceid")
        fun protectDeviceId(
            @FormField("scope") scope: String,
            @FormField("deviceId") deviceId: String
        ): ApiCall<ProtectedDeviceIdResponse>

        @FormEncoded
        @PostRequest("api/telvodor/checkemailmobile")
        fun checkEmail(
            @FormField("email") email: String,
            @FormField("scope") scope: String
        ): ApiCall<ApiResponse<CheckEmailResponse>>

        @FormEncoded
        @PostRequest("oauth/token")
        fun exchangeCode(
            @FormField("grant_type") grant_type: String,
            @FormField("scope") scope: String,
            @FormField("code") code: String
        ): ApiCall<ApiResponse<LoginResponse>>

        /**
         * Sent as a request body rather than form fields, so it is serialized by the converter.
         */
        @PostRequest("api/mobile/account/forgotpassword")
        fun forgotPassword(@BodyParam request: ForgotPasswordRequest): ApiCall<ApiResponse<ResponseContent>>

        @FormEncoded
        @PostRequest("api/mobile/account/resetpassword")
        fun resetPassword(
            @FormField("email") email: String,
            @FormField("password") password: String,
            @FormField("code") code: String
        ): ApiCall<ResponseContent>

        @FormEncoded
        @PostRequest("oauth/token")
        fun loginWithPassword(
            @FormField("grant_type") grant_type: String,
            @FormField("password") password: String,
            @FormField("scope") scope: String,
            @FormField("username") username: String
        ): ApiCall<ApiResponse<LoginResponse>>
    }
}
