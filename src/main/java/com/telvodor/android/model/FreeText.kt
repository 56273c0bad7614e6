/*
 * Maps a free-text entry to and from the free_text table, with FreeTextId stored in the _id
 * column.
 */
package com.telvodor.android.model

import android.content.ContentValues
import android.database.Cursor

data class FreeText(
        val FreeTextId: Long,
        val FreeTextValue: String
) {

    val contentValues: ContentValues
        get() {
            val values = ContentValues()
            values.put(ID, FreeTextId)
            values.put(FREE_TEXT_VALUE, FreeTextValue)
            return values
        }

    companion object {

        const val TABLE = "free_text"

        const val ID = "_id"

        const val FREE_TEXT_VALUE = "FreeTextValue"

        /**
         * Reads the cursor's current row without checking its position, so the caller must move
         * the cursor onto a row first.
         */
        fun buildFromCursor(cursor: Cursor): FreeText {
            return FreeText(
                    FreeTextId = cursor.getLong(cursor.getColumnIndex(ID)),
                    FreeTextValue = cursor.getString(cursor.getColumnIndex(FREE_TEXT_VALUE))
            )
        }
    }
}
