/*
 * Carries one opportunity between JSON, SQLite and analytics. buildFromCursor accepts either a row
 * whose reference column holds a serialized Resource or a flat row from the opportunity table.
 * contentValues writes the flat columns back under the same names, storing tags as a JSON array.
 * Constructor properties are capitalized to match their JSON keys, and lowercase accessors expose
 * some of them under plain names.
 */
package com.telvodor.android.model

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.Gson
import com.segment.analytics.Properties

data class Opportunity(
    val OpportunityId: Long,
    val Title: String?,
    val Description: String?,
    val LocationName: String?,
    val Type: FubarType?,
    val Tags: List<Tag>?,
    val ApplicationStatusAsEnum: Int?) {
    /**
     * Without JvmName, title and Title would both compile to getTitle() and the JVM signatures
     * would clash; the same holds for the three lines below.
     */
    val title: String? @JvmName("title") get() = Title
    val description: String? @JvmName("description") get() = Description
    val opportunityId: Long @JvmName("opportunityId") get() = OpportunityId
    val locationName: String? @JvmName("locationName") get() = LocationName

    companion object {
        const val APPLICATION_STATUS_APPLIED = 2
        const val APPLICATION_STATUS_UNAPPLIED = 3

        const val TABLE = "opportunity"
        const val ID = "_id"
        const val TITLE = "Title"
        const val DESCRIPTION = "Description"
        const val LOCATION_NAME = "LocationName"
        const val TYPE = "Type"
        const val TAGS = "Tags"
        const val APPLICATION_STATUS = "ApplicationStatus"

        /**
         * contentEquals compares both count and order, so a cursor with an extra column, or the
         * same columns reordered, gives false; so does a null cursor or one not positioned on a
         * row.
         */
        fun isOpportunity(cursor: Cursor?): Boolean {
            if (cursor == null || cursor.isBeforeFirst || cursor.isAfterLast) return false

            val columns = cursor.columnNames
            return columns != null && columns.contentEquals(arrayOf(ID, TITLE, DESCRIPTION, LOCATION_NAME, TYPE, TAGS, APPLICATION_STATUS))
        }

        fun isOpportunityReference(cursor: Cursor?): Boolean {
            if (cursor == null || cursor.isBeforeFirst || cursor.isAfterLast) return false
            val rDataType = cursor.getString(cursor.getColumnIndex("inputType"))
            return rDataType == "Opportunity"
        }

        fun buildFromCursor(cursor: Cursor): Opportunity {
            // The opportunity table itself has no "reference" column, so its rows are read from the
            // flat columns.
            if (cursor.getColumnIndex("reference") < 0) return buildFromColumns(cursor)

            // A non-null reference holding Resource JSON wins over the flat columns; ResourceId
            // becomes the id and Summary becomes the description.
            if (!cursor.isNull(cursor.getColumnIndex("reference"))) {
                val resource = Gson().fromJson<Resource>(cursor.getString(cursor.getColumnIndex("reference")), Resource::class.java)

                return Opportunity(resource.ResourceId, resource.Title, resource.Summary, resource.LocationName, resource.Type, resource.Tags, resource.ApplicationStatusAsEnum)
            } else {
                return buildFromColumns(cursor)
            }
        }

        private fun buildFromColumns(cursor: Cursor): Opportunity {
            val tags = if (cursor.isNull(cursor.getColumnIndex(TAGS)))
                null
            else
                Gson().fromJson(cursor.getString(cursor.getColumnIndex(TAGS)), Array<Tag>::class.java).toList()

            return Opportunity(
                cursor.getLong(cursor.getColumnIndex(ID)),
                cursor.getString(cursor.getColumnIndex(TITLE)),
                cursor.getString(cursor.getColumnIndex(DESCRIPTION)),
                cursor.getString(cursor.getColumnIndex(LOCATION_NAME)),
                FubarType(cursor.getString(cursor.getColumnIndex(TYPE))),
                tags,
                cursor.getInt(cursor.getColumnIndex(APPLICATION_STATUS)))
        }
    }

    val contentValues: ContentValues
        get() {
            return ContentValues().apply {
                put(ID, OpportunityId)
                put(TITLE, Title)
                put(DESCRIPTION, Description)
                put(LOCATION_NAME, LocationName)
                // A null Type is written as an empty string; reading it back wraps that string in
                // a FubarType rather than restoring null.
                put(TYPE, Type?.NameWithSpaces ?: "")
                // When Tags is null the key is skipped, leaving the column unset, and
                // buildFromColumns then returns null tags for a null column.
                Tags?.let {
                    put(TAGS, Gson().toJson(it))
                }
                put(APPLICATION_STATUS, ApplicationStatusAsEnum)
            }
        }

    val analyticsProperties: Properties
        get() {
            val properties = Properties()
            properties.put("OpportunityId", OpportunityId)
            Title?.let { properties.put("Title", it) }
            return properties
        }

}
