/*
 * Response data holding one field, the media URL string.
 */
package com.telvodor.android.model.network

data class VideoUploadCompletedResponse(
    val MediaUrl: String
)
