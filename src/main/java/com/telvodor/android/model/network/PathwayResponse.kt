/*
 * Summarizes one pathway with enrollment and queue flags and its authors' profile keys; ImageUrl
 * may be null.
 */
package com.telvodor.android.model.network

data class PathwayResponse(
    val Id: Long,
    val Title: String,
    val ImageUrl: String?,
    val IsEnrolled: Boolean,
    val IsQueued: Boolean,
    val Description: String,
    val AuthorProfileKeys: List<Long>
)
