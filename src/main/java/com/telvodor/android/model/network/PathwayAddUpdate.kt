/*
 * Bundles the data needed to add or update a pathway; ImageUrl, Tags, GroupIds, OrganizationId and
 * PathId may be null.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.GroupSelectable
import com.telvodor.android.model.Skill

data class PathwayAddUpdate(
    val Name: String,
    val Description: String,
    val ImageUrl: String?,
    val Tags: List<Skill>?,
    val AuthorsIds: List<Long>,
    val Visibility: Int,
    val GroupIds: List<GroupSelectable>?,
    val OrganizationId: Long?,
    val PathId: Long?
)
