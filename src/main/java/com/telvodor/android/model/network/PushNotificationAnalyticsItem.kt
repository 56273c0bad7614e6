package com.telvodor.android.model.network

/** Analytics fields a push notification carries in its "analyticsItem" extra (JSON). */
class PushNotificationAnalyticsItem(
    val contentId: String?,
    val contentName: String?,
    val contentType: String?,
    val providerId: String?,
    val providerName: String?
)
