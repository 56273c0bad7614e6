/*
 * Pairs a reference type and id with an optional resolved Target and node.
 */
package com.telvodor.android.model

data class TargetReference(
        val ReferenceType: String,
        val ReferenceId: Long,
        val Reference: Target? = null,
        val Node: String? = null
)
