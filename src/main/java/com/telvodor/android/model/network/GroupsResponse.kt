/*
 * Page of groups; unlike the search response, no field is nullable or defaulted.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Group

data class GroupsResponse(
        val Groups: List<Group>,
        val HasMoreItems: Boolean
)
