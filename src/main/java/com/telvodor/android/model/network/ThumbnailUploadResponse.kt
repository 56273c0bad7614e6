/*
 * Holds only the ImageUrl string of a thumbnail upload result.
 */
package com.telvodor.android.model.network

data class ThumbnailUploadResponse(
    val ImageUrl: String
)
