/*
 * Holds the same section fields as TargetSection, plus the list of TargetReference items in it.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.TargetReference

data class TargetSectionWithResources(
    val ParentNode: String,
    val Name: String?,
    val Description: String?,
    val ResourceCount: Int,
    val ResourceType: String,
    val TargetResources: MutableList<TargetReference>
)
