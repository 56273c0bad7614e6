/*
 * One page of inputs, with Gson reading the flag under the name HasMoreItems.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Input

import com.google.gson.annotations.SerializedName

class CollectionResponse {
    @SerializedName("HasMoreItems")
    var hasMoreItems: Boolean? = null
    var inputs: List<Input>? = null
}
