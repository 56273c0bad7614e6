/*
 * Mutable record pairing a comment with its item type and reference id.
 */
package com.telvodor.android.model.network

data class Takeaway(
    var itemType: String? = null,
    var referenceId: Long = 0L,
    var comment: String? = null,
    var parentCommentUserKey: Long? = null
)
