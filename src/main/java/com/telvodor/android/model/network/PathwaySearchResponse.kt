/*
 * Holds one page of pathway search results; Featured may be null and HasMoreItems signals more
 * pages.
 */
package com.telvodor.android.model.network

data class PathwaySearchResponse(
    val Paths: Array<PathwayResponse>,
    val Featured: Array<PathwayResponse>?,
    val HasMoreItems: Boolean
)
