/*
 * Holds a group id, an ordering and a feed type and turns them into ContentValues for the
 * user_group table under the companion's column names. FEED_TYPE_BROWSE and FEED_TYPE_USER_GROUPS
 * are the feed type values defined here.
 */
package com.telvodor.android.model

import android.content.ContentValues

data class UserGroup(private val GroupId: Long, private val Ordering: Int, private val FeedType: String) {

    val contentValues: ContentValues
        get() {
            val contentValues = ContentValues()
            contentValues.put(GROUP_ID, GroupId)
            contentValues.put(ORDERING, Ordering)
            contentValues.put(FEED_TYPE, FeedType)
            return contentValues
        }

    companion object {
        const val TABLE = "user_group"
        const val FEED_TYPE = "FeedType"
        const val FEED_TYPE_BROWSE = "Browse"
        const val FEED_TYPE_USER_GROUPS = "UserGroups"
        const val GROUP_ID = "GroupId"
        const val ORDERING = "Ordering"
    }
}
