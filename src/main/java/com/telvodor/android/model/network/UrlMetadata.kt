/*
 * Maps a page's URL, title and image URL to and from url_metadata table rows, reading from a
 * Cursor and writing ContentValues under the same column-name constants.
 */
package com.telvodor.android.model.network

import android.content.ContentValues
import android.database.Cursor

data class UrlMetadata (
    var Url: String?,
    val Title: String?,
    val ImageUrl: String?
){
    companion object{
        const val TABLE = "url_metadata"
        const val URL = "Url"
        const val TITLE = "Title"
        const val IMAGE_URL = "ImageUrl"

        /**
         * Columns are found by name, so their order in the query doesn't matter.
         */
        fun buildFromCursor(cursor: Cursor) =
            UrlMetadata(
                Url = cursor.getString(cursor.getColumnIndex(URL)),
                Title = cursor.getString(cursor.getColumnIndex(TITLE)),
                ImageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL)))
    }

     fun getContentValues(): ContentValues {
        return ContentValues().apply {
            put(URL, Url)
            put(TITLE, Title)
            put(IMAGE_URL, ImageUrl)
        }
    }

}
