/*
 * Names one node within a path; Title and Description default to null.
 */
package com.telvodor.android.model.network

data class PathwayNodeParameter(
    val PathId: Long,
    val Node: String,
    val Title: String? = null,
    val Description: String? = null
)
