/*
 * Holds a card's message and the profile fields of its user, stored both as JSON through Gson
 * names and as a SQLite row in the CardPretext table. The companion constants are the column keys
 * for contentValues and buildFromCursor, and most of them are also the Gson names, so JSON keys
 * and column names match for those fields. A card is either built from a User, which gives it a
 * fresh random pk, or read back from a cursor that is positioned on a row.
 */
package com.telvodor.android.model

import android.content.ContentValues
import android.database.Cursor
import java.util.UUID
import com.google.gson.annotations.SerializedName as c_2

class CardPretext {

    /**
     * Row key: the User constructor sets it to a new random UUID, and buildFromCursor requires its
     * column.
     */
    var pk: String? = null
    var pretext: String = ""
    var recommendedBy: String? = null
    var userCount: Int? = null

    @c_2(NAME)
    var name: String? = null
    @c_2(VANITY_URL)
    var vanityUrl: String? = null
    @c_2(PICTURE)
    var picture: String? = null
    @c_2(USER_PROFILE_ID)
    var userProfileId: String? = null
    @c_2(USER_PROFILE_KEY)
    var userProfileKey: Long? = null
    @c_2(GROUP_NAME)
    var groupName: String? = null
    /**
     * Its JSON key differs from its column name, USER_IS_ENGAGED.
     */
    @c_2("IsEngaged")
    var isEngaged: Boolean? = null

    constructor()

    /**
     * With a null user, only name is set, to the placeholder, and every other profile field stays
     * null. A null userProfileKey on the user is stored as 0. Each call draws a new pk, so two
     * cards built from the same input still get distinct keys.
     */
    constructor(user: User? = null, groupName: String? = null, message: String = "") : this() {
        if (user != null) {
            this.name = user.displayName
            this.vanityUrl = user.vanityUrl
            this.picture = user.picture
            this.userProfileId = user.userProfileId
            this.userProfileKey = user.userProfileKey ?: 0L
            this.isEngaged = user.isEngaged
        } else {
            this.name = "A user"
        }
        this.pk = UUID.randomUUID().toString()
        if (groupName != null) this.groupName = groupName
        pretext = message
    }

    /**
     * Builds a fresh map on every read, keyed by the same column constants that buildFromCursor
     * reads, so rows written from here line up with what it reads back.
     */
    val contentValues: ContentValues
        get() {
            val values = ContentValues()
            values.put(PK, pk)
            values.put(NAME, name)
            values.put(VANITY_URL, vanityUrl)
            values.put(PICTURE, picture)
            values.put(USER_PROFILE_ID, userProfileId)
            values.put(USER_PROFILE_KEY, userProfileKey)
            values.put(GROUP_NAME, groupName)
            values.put(RECOMMENDED_BY, recommendedBy)
            values.put(USER_COUNT, userCount)
            values.put(PRETEXT_MESSAGE, pretext)
            values.put(USER_IS_ENGAGED, isEngaged)

            return values
        }

    companion object {
        const val TABLE = "CardPretext"
        const val PK = "pk"
        const val NAME = "Name"
        const val VANITY_URL = "VanityUrl"
        const val PICTURE = "Picture"
        const val USER_PROFILE_ID = "UserProfileId"
        const val USER_PROFILE_KEY = "UserProfileKey"
        const val GROUP_NAME = "GroupName"
        const val RECOMMENDED_BY = "RecommendedBy"
        const val USER_COUNT = "UserCount"
        const val PRETEXT_MESSAGE = "RecommendationMessage"
        const val USER_IS_ENGAGED = "UserIsEngaged"

        @JvmStatic
        fun buildFromCursor(cursor: Cursor?): CardPretext? {
            // Returns null when there is no cursor or it is not on a row, so the caller must move
            // the cursor to a row first.
            if (cursor == null || cursor.isBeforeFirst || cursor.isAfterLast) return null

            val cardPretext = CardPretext()
            var columnIndex = cursor.getColumnIndex(PK)
            // A missing pk column is the only column check, and it yields null instead of a card.
            if (columnIndex == -1) return null

            cardPretext.pk = cursor.getString(columnIndex)

            columnIndex = cursor.getColumnIndex(NAME)
            cardPretext.name = cursor.getString(columnIndex) as String?

            columnIndex = cursor.getColumnIndex(VANITY_URL)
            cardPretext.vanityUrl = cursor.getString(columnIndex) as String?

            columnIndex = cursor.getColumnIndex(PICTURE)
            cardPretext.picture = cursor.getString(columnIndex) as String?

            columnIndex = cursor.getColumnIndex(USER_PROFILE_ID)
            cardPretext.userProfileId = cursor.getString(columnIndex) as String?

            columnIndex = cursor.getColumnIndex(USER_PROFILE_KEY)
            cardPretext.userProfileKey = cursor.getLong(columnIndex) as Long?

            columnIndex = cursor.getColumnIndex(GROUP_NAME)
            cardPretext.groupName = cursor.getString(columnIndex) as String?

            columnIndex = cursor.getColumnIndex(RECOMMENDED_BY)
            cardPretext.recommendedBy = cursor.getString(columnIndex) as String?

            columnIndex = cursor.getColumnIndex(USER_COUNT)
            // A NULL cell leaves userCount null instead of giving it a number.
            if (!cursor.isNull(columnIndex)) {
                cardPretext.userCount = cursor.getInt(columnIndex) as Int?
            }

            columnIndex = cursor.getColumnIndex(PRETEXT_MESSAGE)
            cardPretext.pretext =     cursor.getString(columnIndex) as String
            columnIndex = cursor.getColumnIndex(USER_IS_ENGAGED)
            // Stored as an integer: 1 reads back as true, and any other value, including 0, reads
            // back as false.
            cardPretext.isEngaged =   cursor.getInt(columnIndex) == 1

            return cardPretext
        }
    }
}
