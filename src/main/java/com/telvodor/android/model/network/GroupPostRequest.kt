/*
 * Pairs a numeric group id with a string of content.
 */
package com.telvodor.android.model.network

data class GroupPostRequest(
        val GroupId: Long,
        val Content: String
)
