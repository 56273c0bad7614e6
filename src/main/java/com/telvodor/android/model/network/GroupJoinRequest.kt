/*
 * Request body pairing a numeric group id with a string user id.
 */
package com.telvodor.android.model.network

data class GroupJoinRequest(
    val GroupId: Long,
    val UserId: String
)
