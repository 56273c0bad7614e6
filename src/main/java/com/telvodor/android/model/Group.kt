/*
 * Group models a group for both SQLite storage and Kotlin or Java callers. contentValues flattens
 * it into table columns, with the flags as 1 or 0 and the member list as a JSON array, and
 * buildFromCursor reverses that from a cursor row. from builds a Group from a Resource and fills
 * defaults for anything missing. The capitalised constructor properties are mirrored by lowercase
 * accessors, most of them pinned to plain JVM names.
 */
package com.telvodor.android.model

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.Gson

data class Group(
        val GroupId: Long,
        val Name: String,
        val Description: String,
        val MemberCount: Long,
        val PrivacyLevel: Int,
        var IsMember: Boolean,
        var IsPendingMember: Boolean,
        val Members: List<User>?
) {
    val name: String @JvmName("name") get() = Name
    val description: String @JvmName("description") get() = Description

    val groupId: Long @JvmName("groupId") get() = GroupId
    /**
     * The only writable mirror; setting it changes IsMember, which the next contentValues read
     * stores.
     */
    var isMember: Boolean get() = IsMember
        set(value) { IsMember = value }
    val isPendingMember: Boolean get() = IsPendingMember
    val members: List<User>? @JvmName("members") get() = Members

    val contentValues: ContentValues
        get() {
            val values = ContentValues()
            values.put(ID, GroupId)
            values.put(NAME, Name)
            values.put(DESCRIPTION, Description)
            values.put(MEMBER_COUNT, MemberCount)
            values.put(PRIVACY_LEVEL, PrivacyLevel)
            values.put(IS_MEMBER, if (IsMember) 1 else 0)
            values.put(IS_PENDING_MEMBER, if (IsPendingMember) 1 else 0)
            val members = Members
            // A null or empty list writes no MEMBERS value at all, so an update leaves whatever
            // the column already held.
            if (!members.isNullOrEmpty()) {
                values.put(MEMBERS, Gson().toJson(members))
            }
            return values
        }

    companion object {

        const val TABLE = "groups"

        const val ID = "_id"

        const val NAME = "Name"

        const val DESCRIPTION = "Description"

        const val MEMBER_COUNT = "MemberCount"

        const val PRIVACY_LEVEL = "PrivacyLevel"

        const val IS_MEMBER = "IsMember"

        const val IS_PENDING_MEMBER = "IsPendingMember"

        const val MEMBERS = "Members"

        fun buildFromCursor(cursor: Cursor): Group {
            var members: List<User>? = null
            // A NULL column gives null members; otherwise the JSON array written by contentValues
            // is parsed back into User objects.
            if (!cursor.isNull(cursor.getColumnIndex(MEMBERS))) {
                val usersArray = Gson().fromJson(cursor.getString(cursor.getColumnIndex(MEMBERS)), Array<User>::class.java)
                members = usersArray.toList()
            }
            return Group(GroupId = cursor.getLong(cursor.getColumnIndex(ID)),
                    Name = cursor.getString(cursor.getColumnIndex(NAME)),
                    Description = cursor.getString(cursor.getColumnIndex(DESCRIPTION)),
                    MemberCount = cursor.getLong(cursor.getColumnIndex(MEMBER_COUNT)),
                    PrivacyLevel = cursor.getInt(cursor.getColumnIndex(PRIVACY_LEVEL)),
                    IsMember = cursor.getInt(cursor.getColumnIndex(IS_MEMBER)) == 1,
                    IsPendingMember = cursor.getInt(cursor.getColumnIndex(IS_PENDING_MEMBER)) == 1,
                    Members = members
            )
        }

        /**
         * A null resource gives GroupId 0, empty strings, false flags and null members; the same
         * defaults fill each null field of a non-null resource.
         */
        fun from(resource: Resource?): Group {
            return Group(
                    GroupId = resource?.ResourceId ?: 0,
                    Name = resource?.Name ?: "",
                    Description = resource?.Description ?: "",
                    MemberCount = resource?.MemberCount?.toLong() ?: 0,
                    PrivacyLevel = resource?.PrivacyLevel ?: 0,
                    IsMember = resource?.IsMember ?: false,
                    IsPendingMember = resource?.IsPendingMember ?: false,
                    Members = resource?.Members
            )
        }
    }
}
