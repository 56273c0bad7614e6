/*
 * Gson reads the UserProfileSummaries array into users, which stays null when that key is absent.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.User
import com.google.gson.annotations.SerializedName as c_2

class PeopleRecommendationResponse {

    @c_2("UserProfileSummaries")
    var users: Array<User>? = null
}
