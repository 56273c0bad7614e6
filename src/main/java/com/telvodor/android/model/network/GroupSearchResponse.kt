/*
 * Both fields have defaults, and Groups may be null when absent.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Group

data class GroupSearchResponse(
        val Groups: List<Group>? = null,
        val HasMoreItems: Boolean = false
)
