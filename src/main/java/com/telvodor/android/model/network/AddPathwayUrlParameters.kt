/*
 * Same shape as the item variant, but with a media URL string instead.
 */
package com.telvodor.android.model.network

data class AddPathwayUrlParameters(
        val PathId: Long,
        val AfterNode: String,
        val MediaUrl: String
)
