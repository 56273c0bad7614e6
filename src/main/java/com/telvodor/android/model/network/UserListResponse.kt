package com.telvodor.android.model.network

// wraps the user list response, and the paging info
data class UserListResponse (
    val Items: List<UserItem>? = null,
    val HasMoreItems: Boolean = false,
    val TotalCount: Int = 0
)
