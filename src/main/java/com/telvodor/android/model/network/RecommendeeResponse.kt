/*
 * Pairs a list of selectable groups with a list of users; both default to empty lists.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.GroupSelectable
import com.telvodor.android.model.User

data class RecommendeeResponse(
    val Groups: List<GroupSelectable> = emptyList(),
    val Members: List<User> = emptyList()
)
