/*
 * Holds an event name with Segment Properties; sentAt defaults to construction time as an ISO-8601
 * string.
 */
package com.telvodor.android.model.network

import com.segment.analytics.Properties
import org.threeten.bp.Instant

class TrackRequest(
    val eventName: String,
    val properties: Properties,
    val context: Context = Context(),
    val sentAt: String = Instant.now().toString()
)
