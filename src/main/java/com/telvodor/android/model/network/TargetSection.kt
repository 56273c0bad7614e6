/*
 * Describes one resource section and gives lowercase read-only aliases for its capitalised fields.
 */
package com.telvodor.android.model.network

data class TargetSection(
    val ParentNode: String,
    val Name: String?,
    val Description: String?,
    val ResourceCount: Int,
    val ResourceType: String
) {
    val name: String? @JvmName("name") get() = Name
    val description: String? @JvmName("description") get() = Description
    val resourceType: String @JvmName("resourceType") get() = ResourceType
    val parentNode: String @JvmName("parentNode") get() = ParentNode
}
