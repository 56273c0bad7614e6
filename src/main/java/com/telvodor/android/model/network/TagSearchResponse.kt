/*
 * Gson model of a tag search reply, whose result array fills tags.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Tag
import com.google.gson.annotations.SerializedName

class TagSearchResponse {

    /**
     * Stays null when the reply has no result field.
     */
    @SerializedName("result")
    var tags: Array<Tag>? = null
}
