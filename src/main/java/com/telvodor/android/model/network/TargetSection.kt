package com.telvodor.android.model.network

/**
 * Name and Description may be null; the other fields are required.
 */
data class TargetSection(
    val ParentNode: String,
    val Name: String?,
    val Description: String?,
    val ResourceCount: Int,
    val ResourceType: String
)
