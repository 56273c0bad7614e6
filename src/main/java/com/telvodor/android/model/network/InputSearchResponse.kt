/*
 * Holds one page of search results: nullable lists of learning items and providers, a nullable
 * input type, a total count and a more-items flag, each bound to its JSON key by SerializedName.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Provider
import com.google.gson.annotations.SerializedName as c_2

class InputSearchResponse {

    @c_2("HasMoreItems")
    var hasMoreItems: Boolean = false

    @c_2("InputType")
    var inputType: String? = null

    @c_2("LearningItems")
    var learningItems: List<LearningItem>? = null

    @c_2("Providers")
    var providers: List<Provider>? = null

    @c_2("TotalCount")
    var totalCount: Int = 0
}
