/*
 * Identifies an item by type and id, with an optional resolved Resource and extra context.
 */
package com.telvodor.android.model

data class Reference(
    val ReferenceType: String,
    val ReferenceId: Long,
    val Reference: Resource? = null,
    val Parameter: Int? = null,
    val Node: String? = null,
    val UserSuggestionId: Int? = null
)
