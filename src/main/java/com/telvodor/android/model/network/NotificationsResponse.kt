/*
 * Holds one page of notifications and a flag telling whether more pages remain.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Notification

data class NotificationsResponse(val Items: List<Notification>, val HasMoreItems: Boolean)
