/*
 * Immutable token string with its created and valid-until times, all strings.
 */
package com.telvodor.android.model.network

data class ContentAccessToken(
        val AccessToken: String,
        val Created: String,
        val ValidUntil: String
)
