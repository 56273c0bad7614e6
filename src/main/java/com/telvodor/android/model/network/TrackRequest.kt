package com.telvodor.android.model.network

import com.segment.analytics.Properties
import datetime.Timestamp

/**
 * The sentAt default is evaluated on each construction, not once for all instances.
 */
class TrackRequest(
    val eventName: String,
    val properties: Properties,
    val context: Context = Context(),
    val sentAt: String = Timestamp.now().toString()
)
