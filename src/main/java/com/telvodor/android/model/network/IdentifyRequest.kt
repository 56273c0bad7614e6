package com.telvodor.android.model.network

import org.threeten.bp.Instant

/**
 * Default arguments are evaluated on each construction, so every request gets its own sentAt.
 */
class IdentifyRequest(
    val context: Context = Context(),
    // Defaults to the current time
    val sentAt: String = Instant.now().toString()
)
