/*
 * Immutable payload carrying a target's name, description, privacy id, groups, tags, user keys and
 * optional id.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.GroupSelectable

/**
 * AutoPopulate and AutoFollow both default to false.
 */
data class TargetAddUpdate(
    val Name: String,
    val Description: String,
    val PrivacyId: Int,
    val GroupIds: MutableList<GroupSelectable>?,
    val Tags: MutableList<String>?,
    val UserKeys: MutableList<Long>,
    val TargetId: Long?,
    val AutoPopulate: Boolean = false,
    val AutoFollow: Boolean = false
)
