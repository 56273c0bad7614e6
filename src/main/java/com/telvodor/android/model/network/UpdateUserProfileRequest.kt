package com.telvodor.android.model.network

import json.JsonName

class UpdateUserProfileRequest {
    @JsonName("firstName")
    var firstName: String? = null

    @JsonName("lastName")
    var lastName: String? = null

    @JsonName("bio")
    var bio: String? = null
}
