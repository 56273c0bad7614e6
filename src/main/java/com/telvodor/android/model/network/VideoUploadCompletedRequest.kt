/*
 * Request data needing only OrganizationId and UploadId; every other field has a default value.
 */
package com.telvodor.android.model.network

data class VideoUploadCompletedRequest(
    val OrganizationId: Int,
    val UploadId: String,
    val Title: String = "",
    val Summary: String = "",
    val ImageUrl: String = "",
    val AddToCollection: Boolean = true,
    val AddToInternalCatalog: Boolean = true,
    val Purpose: String = "UserAuthoredVideo"
)
