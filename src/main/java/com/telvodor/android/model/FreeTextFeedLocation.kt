/*
 * Builds the insert values that link a free-text id to a feed type string in
 * free_text_feed_location. Unlike the other models, it has no cursor reader and no _id column.
 */
package com.telvodor.android.model

import android.content.ContentValues

data class FreeTextFeedLocation(
        val FreeTextId: Long,
        val FeedType: String
) {

    val contentValues: ContentValues
        get() {
            val values = ContentValues()
            values.put(FREE_TEXT_ID, FreeTextId)
            values.put(FEED_TYPE, FeedType)
            return values
        }

    companion object {

        const val TABLE = "free_text_feed_location"

        const val FREE_TEXT_ID = "FreeTextId"

        const val FEED_TYPE = "FeedType"
    }
}
