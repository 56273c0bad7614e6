/*
 * Request naming a file; Purpose defaults as in VideoUploadCompletedRequest.
 */
package com.telvodor.android.model.network

data class VideoUploadRequest(
    val FileName: String,
    val Purpose: String = "UserAuthoredVideo"
)
