/*
 * Gson-mapped response holding recommendations with their creator and comments; each field stays
 * null when its JSON key is absent.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Comments
import com.telvodor.android.model.Input
import com.telvodor.android.model.User

import com.google.gson.annotations.SerializedName as c_2

class RecommendedResponse {
    @c_2("Creator")
    var creator: User? = null

    @c_2("Comments")
    var comments: List<Comments>? = null

    @c_2("HasMoreItems")
    var hasMoreItems: Boolean? = null

    /**
     * The JSON key Recommendations fills the property named inputs.
     */
    @c_2("Recommendations")
    var inputs: List<Input>? = null
}
