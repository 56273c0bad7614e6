/*
 * Three nullable profile fields, each null until set.
 */
package com.telvodor.android.model.network

import com.google.gson.annotations.SerializedName

class UpdateUserProfileRequest {
    /**
     * Gson uses these literal keys even if the properties are renamed.
     */
    @SerializedName("firstName")
    var firstName: String? = null

    @SerializedName("lastName")
    var lastName: String? = null

    @SerializedName("bio")
    var bio: String? = null
}
