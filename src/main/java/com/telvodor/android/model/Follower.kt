/*
 * Follower rows move between SQLite and objects: contentValues turns the five fields into column
 * values for an insert or update, and buildFromCursor reads them back from the cursor's current
 * row. The _id column is named but never written or read here.
 */
package com.telvodor.android.model

import android.content.ContentValues
import android.database.Cursor

class Follower {

    var userId: Long = 0
    var followerId: Long = 0
    var ordering: Int = 0
    /**
     * Nullable, so an unset value goes into ContentValues as null.
     */
    var isSuggestion: Boolean? = null
    var isFollowing: Boolean = false

    val contentValues: ContentValues
        get() {
            val values = ContentValues()
            values.put(USER_ID, userId)
            values.put(FOLLOWER_ID, followerId)
            values.put(ORDERING, ordering)
            values.put(IS_SUGGESTION, isSuggestion)
            values.put(IS_FOLLOWING, isFollowing)
            return values
        }

    companion object {

        const val TABLE = "followers"

        const val ID = "_id"

        const val USER_ID = "RefUserId"
        const val FOLLOWER_ID = "RefFollowerId"
        const val ORDERING = "Ordering"
        const val IS_SUGGESTION = "IsSuggestion"
        const val IS_FOLLOWING = "IsFollowing"

        /**
         * Returns null when the cursor is null or not on a row. Boolean columns come back true
         * only when they hold exactly 1, so isSuggestion is never null after a read.
         */
        fun buildFromCursor(cursor: Cursor?): Follower? {
            if (cursor != null && !cursor.isBeforeFirst && !cursor.isAfterLast) {

                val follower = Follower()

                follower.userId = cursor.getLong(cursor.getColumnIndex(USER_ID))
                follower.followerId = cursor.getLong(cursor.getColumnIndex(FOLLOWER_ID))
                follower.ordering = cursor.getInt(cursor.getColumnIndex(ORDERING))
                follower.isSuggestion = cursor.getInt(cursor.getColumnIndex(IS_SUGGESTION)) == 1
                follower.isFollowing = cursor.getInt(cursor.getColumnIndex(IS_FOLLOWING)) == 1

                return follower
            }

            return null
        }
    }

}
