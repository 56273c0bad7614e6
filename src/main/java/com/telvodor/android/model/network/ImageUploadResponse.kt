/*
 * Pairs an image name with its URL, both non-null strings.
 */
package com.telvodor.android.model.network

data class ImageUploadResponse(
    val Name: String,
    val Url: String
)
