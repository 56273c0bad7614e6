/*
 * Request that recommends an Input to groups or users; all six fields are nullable and default to
 * null.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Input

data class RecommendRequest(
    val Input: Input? = null,
    val GroupIds: Array<Long>? = null,
    var Comment: String? = null,
    var UserKeys: Array<Long>? = null,
    var RecommendationType: String? = null,
    var DateDue: String? = null
)
