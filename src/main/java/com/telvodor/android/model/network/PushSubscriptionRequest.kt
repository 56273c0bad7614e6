/*
 * Request body that registers a device token for push, with Platform fixed to Android by default.
 */
package com.telvodor.android.model.network

import com.google.gson.annotations.SerializedName as c_2

class PushSubscriptionRequest {
    @field:c_2("DeviceToken")
    var DeviceToken: String? = null

    @field:c_2("Platform")
    var Platform = "Android"
}
