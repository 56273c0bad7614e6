/*
 * Maps one row of the user_input table to an object and back. buildFromCursor reads the cursor's
 * current row by column name, and contentValues puts each field under the same column names for
 * writing. The boolean cardSet is stored as the integer 1 or 0, so both directions must agree on
 * that encoding.
 */
package com.telvodor.android.model

import android.content.ContentValues
import android.database.Cursor

class UserInput {
    //
    // database fields
    //
    var inputId: Long = 0
    /**
     * Nullable here, but buildFromCursor fills it with getLong, so an object read from a cursor
     * never leaves it null.
     */
    var userProfileKey: Long? = null
    var feedType: String? = null
    var ordering: Int = 0
    var createdAt: String? = null
    var completedAt: String? = null
    var dueAt: String? = null
    var cardPretextRef: String? = null
    var cardSet: Boolean = false

    // companion static stuff
    companion object {

        // table name
        const val TABLE = "user_input"

        // id
        const val ID = "_id"

        // input id
        const val INPUT_ID = "RefInputId"

        // reference to the user profile
        const val USER_PROFILE_KEY = "RefUserProfileKey"

        const val FEED_TYPE = "FeedType"
        const val ORDERING = "Ordering"
        const val CREATED_AT = "CreatedAt"
        const val COMPLETED_AT = "CompletedAt"
        const val DUE_AT = "DueAt"
        const val CARD_PRETEXT_KEY = "RefCardPretext"
        const val CARD_SET = "CardSet"

        @JvmStatic
        fun buildFromCursor(c: Cursor?): UserInput? {
            // Returns null when there is no cursor, or it sits before the first row or past the
            // last, so callers must move the cursor onto a row first.
            if (c == null || c.isBeforeFirst || c.isAfterLast) {
                return null
            }

            val obj = UserInput()
            // Each column is found by name, so the query's column order does not matter, only that
            // these columns are present.
            obj.inputId = c.getLong(c.getColumnIndex(INPUT_ID))
            obj.userProfileKey = c.getLong(c.getColumnIndex(USER_PROFILE_KEY))
            obj.feedType = c.getString(c.getColumnIndex(FEED_TYPE))
            obj.ordering = c.getInt(c.getColumnIndex(ORDERING))
            obj.createdAt = c.getString(c.getColumnIndex(CREATED_AT))
            obj.completedAt = c.getString(c.getColumnIndex(COMPLETED_AT))
            obj.dueAt = c.getString(c.getColumnIndex(DUE_AT))
            obj.cardPretextRef = c.getString(c.getColumnIndex(CARD_PRETEXT_KEY))
            // Only a stored 1 reads as true; 0 or any other integer, such as 2, reads as false.
            obj.cardSet = c.getInt(c.getColumnIndex(CARD_SET)) == 1
            return obj
        }
    }

    val contentValues: ContentValues
        get() {
            val values = ContentValues()

            // The ID column is not written; inputId goes under INPUT_ID instead.
            values.put(INPUT_ID, inputId)
            values.put(USER_PROFILE_KEY, userProfileKey)
            values.put(FEED_TYPE, feedType)
            values.put(ORDERING, ordering)
            values.put(CREATED_AT, createdAt)
            values.put(COMPLETED_AT, completedAt)
            values.put(DUE_AT, dueAt)
            values.put(CARD_PRETEXT_KEY, cardPretextRef)
            // Written as 1 or 0 to match the check in buildFromCursor, so a true value survives a
            // write and read.
            values.put(CARD_SET, if (cardSet) 1 else 0)

            return values
        }
}
