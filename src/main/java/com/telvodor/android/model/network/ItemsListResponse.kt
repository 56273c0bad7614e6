/*
 * Generic page wrapper; every field has a default, and TotalCount may be null.
 */
package com.telvodor.android.model.network

data class ItemsListResponse<out T>(
    val Items: List<T> = emptyList(),
    val HasMoreItems: Boolean = false,
    val TotalCount: Long? = 0
)
