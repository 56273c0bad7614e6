/*
 * Describes a screen, and sentAt defaults to the build-time instant as an ISO-8601 string.
 */
package com.telvodor.android.model.network

import org.threeten.bp.Instant

class ScreenRequest(
    val name: String,
    val context: Context = Context(),
    val sentAt: String = Instant.now().toString()
)
