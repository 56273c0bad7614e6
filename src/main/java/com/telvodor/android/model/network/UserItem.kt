/*
 * Gson-mapped user entry pairing a profile with follow flags; ViewerCanFollow stays true when
 * absent from the JSON.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.User
import com.google.gson.annotations.SerializedName as c_2

class UserItem {
    @c_2("UserProfile")
    var userProfile: User? = null

    @c_2("UserFollows")
    var userFollowing: Boolean = false

    @c_2("ViewerCanFollow")
    var viewersCanFollow: Boolean = true
}
