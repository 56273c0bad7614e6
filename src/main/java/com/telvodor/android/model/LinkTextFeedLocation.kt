/*
 * Row for link_text_feed_location that links a link text id to a feed type; getContentValues maps
 * both fields to their column names.
 */
package com.telvodor.android.model

import android.content.ContentValues

data class LinkTextFeedLocation(
        val LinkTextId: Long,
        val FeedType: String
) {
    fun getContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(LINK_TEXT_ID, LinkTextId)
        contentValues.put(FEED_TYPE, FeedType)
        return contentValues
    }

    companion object {
        const val TABLE = "link_text_feed_location"

        const val LINK_TEXT_ID = "LinkTextId"
        const val FEED_TYPE = "FeedType"
    }
}
