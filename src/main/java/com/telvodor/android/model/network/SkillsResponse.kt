/*
 * Holds one page of skills, where Total is nullable but defaults to 0.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Skill

data class SkillsResponse(
    val Items: List<Skill> = emptyList(),
    val HasMoreItems: Boolean = false,
    val Total: Long? = 0
)
