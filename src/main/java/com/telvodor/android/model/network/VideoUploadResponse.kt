/*
 * Response giving an UploadUrl and an UploadId, a String like VideoUploadCompletedRequest's.
 */
package com.telvodor.android.model.network

data class VideoUploadResponse(
    val UploadId: String,
    val UploadUrl: String
)
