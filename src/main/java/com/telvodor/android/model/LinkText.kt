/*
 * Row model for the link_text table. getContentValues turns an instance into column values for
 * writing, and buildFromCursor reads the cursor's current row back into an instance using the same
 * column-name constants.
 */
package com.telvodor.android.model

import android.content.ContentValues
import android.database.Cursor

data class LinkText(
        val LinkTextId: Long,
        val LinkTextValue: String,
        val Label: String,
        val Link: String
) {
    fun getContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(ID, LinkTextId)
        contentValues.put(LINK_TEXT_VALUE, LinkTextValue)
        contentValues.put(LABEL, Label)
        contentValues.put(LINK, Link)
        return contentValues
    }

    companion object {
        const val TABLE = "link_text"

        /**
         * LinkTextId is stored under the _id column name.
         */
        const val ID = "_id"
        const val LINK_TEXT_VALUE = "LinkTextValue"
        const val LABEL = "Label"
        const val LINK = "Link"

        fun buildFromCursor(cursor: Cursor): LinkText {
            // getColumnIndex returns -1 for a missing column, so the cursor must come from a query
            // that selects all four columns.
            val linkTextId = cursor.getLong(cursor.getColumnIndex(ID))
            val linkTextValue = cursor.getString(cursor.getColumnIndex(LINK_TEXT_VALUE))
            val label = cursor.getString(cursor.getColumnIndex(LABEL))
            val link = cursor.getString(cursor.getColumnIndex(LINK))
            return LinkText(linkTextId, linkTextValue, label, link)
        }
    }
}
