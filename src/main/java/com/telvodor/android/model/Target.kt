/*
 * Models a target record and moves it between a SQLite row, ContentValues, a Parcel and Gson JSON.
 * buildFromCursor reads back rows written from getContentValues, decoding the list columns that
 * getContentValues stores as JSON strings, and both rely on the column-name constants in the
 * companion. The other factories fill only the id, the name and sometimes a description or follow
 * flag from an Input, a notification or a string resource, and leave the rest null or zero.
 * Parceling carries only id, name and description, so a Target rebuilt from a Parcel has every
 * other field reset. Section feed-type keys join a prefix, the target id, a dot and a section
 * node.
 */
package com.telvodor.android.model

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.network.TargetSection
import com.google.gson.Gson

/**
 * Property names equal the column constants below and are the field names Gson uses by default, so
 * renaming one affects storage and JSON alike.
 */
data class Target(
        val TargetId: Long,
        var Ordering: Int,
        val Name: String,
        val Description: String?,
        val PrivacyId: Int,
        val TargetType: String?,
        val ImageUrl: String?,
        var IsFollowing: Boolean?,
        private val AuthorKeys: List<Long>?,
        val TagNames: List<String>?,
        val Authors: List<User>?,
        var SectionNodes: List<TargetSection>?,
        var FeedType: String?
) : Parcelable {
    /**
     * JvmName stops these lowercase getters from clashing on the JVM with getName() and the others
     * that the capitalised properties already generate, and lets Java call name().
     */
    val name: String @JvmName("name") get() = Name
    val description: String? @JvmName("description") get() = Description
    val targetId: Long @JvmName("targetId") get() = TargetId
    val targetType: String? @JvmName("targetType") get() = TargetType

    /**
     * A null flag, as left by the notification, resource and Parcel builders, reads as not
     * following.
     */
    val isFollowing: Boolean get() = IsFollowing == true

    companion object {

        const val TABLE = "target"
        const val EMBEDDED_TABLE = "embedded_target"

        const val ID = "_id"
        const val TARGET_ID = "TargetId"
        const val ORDERING = "Ordering"
        const val NAME = "Name"
        const val DESCRIPTION = "Description"
        const val PRIVACY_ID = "PrivacyId"
        const val TARGET_TYPE = "TargetType"
        const val IMAGE_URL = "ImageUrl"
        const val IS_FOLLOWING = "IsFollowing"
        const val AUTHOR_KEYS = "AuthorKeys"
        const val TAG_NAMES = "TagNames"
        const val AUTHORS = "Authors"
        const val SECTION_NODES = "SectionNodes"
        const val FEED_TYPE = "FeedType"

        const val SECTION_TAGS = "Tag"
        const val SECTION_USERS = "User"
        const val SECTION_TARGET = "Target"
        const val SECTION_PATHWAYS = "Pathway"
        const val SECTION_INPUTS = "Input"
        const val SECTION_GROUPS = "Group"
        const val SECTION_DIRECTORY = "Directory"

        const val SECTION_LINK_TEXT = "LinkText"
        const val SECTION_FREE_TEXT = "FreeformText"

        const val FEED_TYPE_AUTHORED = "Authored-Target"
        const val FEED_TYPE_BROWSE = "Browse-Target"
        const val FEED_TYPE_BROWSE_DIRECTORIES = "Browse-Directory"
        const val FEED_TYPE_DETAILS = "Detailed-Target"
        /**
         * Prefix for per-section feed types, so target 42 with node User gives Target-42.User.
         */
        const val FEED_TYPE_TARGET_REFS_PREFIX = "Target-"

        /**
         * Returns null unless the cursor sits on a row. List columns that are SQL NULL give null
         * lists, not empty ones, and IsFollowing is true only for a stored 1, so a NULL flag
         * becomes false rather than null.
         */
        fun buildFromCursor(cursor: Cursor?): Target? {
            if (cursor != null && !cursor.isBeforeFirst && !cursor.isAfterLast) {
                val authorKeys =
                        if (cursor.isNull(cursor.getColumnIndex(AUTHOR_KEYS))) null
                        else Gson().fromJson(cursor.getString(cursor.getColumnIndex(AUTHOR_KEYS)), Array<Long>::class.java).toList()
                val tagNames =
                        if (cursor.isNull(cursor.getColumnIndex(TAG_NAMES))) null
                        else Gson().fromJson(cursor.getString(cursor.getColumnIndex(TAG_NAMES)), Array<String>::class.java).toList()
                val authors =
                        if (cursor.isNull(cursor.getColumnIndex(AUTHORS))) null
                        else Gson().fromJson(cursor.getString(cursor.getColumnIndex(AUTHORS)), Array<User>::class.java).toList()
                val sectionNodes =
                        if (cursor.isNull(cursor.getColumnIndex(SECTION_NODES))) null
                        else Gson().fromJson(cursor.getString(cursor.getColumnIndex(SECTION_NODES)), Array<TargetSection>::class.java).toList()
                return Target(
                        cursor.getLong(cursor.getColumnIndex(TARGET_ID)),
                        cursor.getInt(cursor.getColumnIndex(ORDERING)),
                        cursor.getString(cursor.getColumnIndex(NAME)),
                        cursor.getString(cursor.getColumnIndex(DESCRIPTION)),
                        cursor.getInt(cursor.getColumnIndex(PRIVACY_ID)),
                        cursor.getString(cursor.getColumnIndex(TARGET_TYPE)),
                        cursor.getString(cursor.getColumnIndex(IMAGE_URL)),
                        cursor.getInt(cursor.getColumnIndex(IS_FOLLOWING)) == 1,
                        authorKeys,
                        tagNames,
                        authors,
                        sectionNodes,
                        cursor.getString(cursor.getColumnIndex(FEED_TYPE))
                )
            }
            return null
        }

        /**
         * JvmStatic exposes this as a static method to Java callers; a null id becomes 0 and a
         * null title or summary becomes an empty string.
         */
        @JvmStatic
        fun buildFromInput(input: Input): Target {
            return Target(
                    TargetId = input.inputId ?: 0,
                    Name = input.title ?: "",
                    Description = input.summary ?: "",
                    Ordering = 0,
                    PrivacyId = 0,
                    TargetType = null,
                    ImageUrl = null,
                    IsFollowing = input.isFollowing,
                    AuthorKeys = null,
                    TagNames = null,
                    Authors = null,
                    SectionNodes = null,
                    FeedType = null
            )
        }

        /**
         * IsFollowing stays null here, so getContentValues leaves that column out.
         */
        fun buildFromNotification(parameters: Notification.Parameters): Target {
            return Target(
                    TargetId = parameters.targetId ?: 0,
                    Name = parameters.targetTitle ?: "",
                    Description = "",
                    Ordering = 0,
                    PrivacyId = 0,
                    TargetType = null,
                    ImageUrl = null,
                    IsFollowing = null,
                    AuthorKeys = null,
                    TagNames = null,
                    Authors = null,
                    SectionNodes = null,
                    FeedType = null
            )
        }

        const val TARGET_TYPE_DIRECTORY = "Directory"

        // Button rows are stored with a negative target id (see the resource constructor).
        fun isButton(cursor: Cursor?) = cursor != null && !cursor.isBeforeFirst && !cursor.isAfterLast && cursor.getInt(cursor.getColumnIndex(TARGET_ID)) < 0
        /**
         * A null cursor and a NULL name both give an empty string.
         */
        fun getNameFromCursor(cursor: Cursor?) = if (cursor == null) "" else cursor.getString(cursor.getColumnIndex(NAME)) ?: ""

        /**
         * For targetId 42 and sectionNode User this returns Target-42.User.
         */
        fun getSectionFeedType(targetId: Long, sectionNode: String): String {
            return Target.FEED_TYPE_TARGET_REFS_PREFIX + targetId + "." + sectionNode
        }

        /**
         * JvmField makes CREATOR a static field, which is where the Android Parcelable machinery
         * looks for it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Target> {

            override fun createFromParcel(parcel: Parcel) = Target(parcel)

            override fun newArray(size: Int) = arrayOfNulls<Target>(size)
        }
    }

    /**
     * Builds a placeholder whose name is the resource's string and whose id is the negated
     * resource id, so 7 becomes -7, the negative value isButton tests for.
     */
    constructor(resource: Int) : this(
            -1L * resource,
            0,
            TelvodorApplication.get().getString(resource),
            "",
            0,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
    )

    /**
     * Reads in the order writeToParcel writes: id, name, description; a null name becomes an empty
     * string, and all other fields get defaults.
     */
    constructor(parcel: Parcel) : this(
            TargetId = parcel.readLong(),
            Ordering = 0,
            Name = parcel.readString() ?: "",
            Description = parcel.readString(),
            PrivacyId = 0,
            TargetType = null,
            ImageUrl = null,
            IsFollowing = null,
            AuthorKeys = null,
            TagNames = null,
            Authors = null,
            SectionNodes = null,
            FeedType = null
    )

    /**
     * JvmName avoids a JVM signature clash between this property's getter and getContentValues().
     */
    @get:JvmName("contentValuesAlias")
    val contentValues: ContentValues get() = getContentValues()

    /**
     * Nullable columns are put only when set, so an update with these values leaves those columns
     * as they were stored. Lists are stored as JSON for buildFromCursor to decode, and Authors and
     * FeedType are also skipped when empty.
     */
    fun getContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put(TARGET_ID, TargetId)
        cv.put(ORDERING, Ordering)
        cv.put(NAME, Name)
        cv.put(PRIVACY_ID, PrivacyId)
        TargetType?.let { cv.put(TARGET_TYPE, TargetType) }
        ImageUrl?.let { cv.put(IMAGE_URL, ImageUrl) }
        Description?.let { cv.put(DESCRIPTION, Description) }
        IsFollowing?.let { cv.put(IS_FOLLOWING, IsFollowing) }
        TagNames?.let { cv.put(TAG_NAMES, Gson().toJson(TagNames)) }
        AuthorKeys?.let { cv.put(AUTHOR_KEYS, Gson().toJson(AuthorKeys)) }
        Authors?.let { if (it.isNullOrEmpty().not()) cv.put(AUTHORS, Gson().toJson(Authors)) }
        SectionNodes?.let { cv.put(SECTION_NODES, Gson().toJson(SectionNodes)) }
        FeedType?.let { if (FeedType.isNullOrEmpty().not()) cv.put(FEED_TYPE, FeedType) }
        return cv
    }

    /**
     * The write order must match the Parcel constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(TargetId)
        writeString(Name)
        writeString(Description)
    }

    /**
     * No file descriptors are written, so the flags are zero.
     */
    override fun describeContents() = 0

    /**
     * Slashes around ParentNode are trimmed first, so /Tag/ on target 42 gives Target-42.Tag.
     */
    fun getSectionFeedType(section: TargetSection) = Target.getSectionFeedType(TargetId, section.ParentNode.trim('/'))

    /**
     * Zero when TagNames is null.
     */
    val tagCount: Int get() = TagNames?.size ?: 0

    /** What the edit screen shows of a loaded plan: its tags, collaborators and visible groups. */
    val tags: List<SelectableTitle>? get() = TagNames?.map { SelectableTitle(it) }
    val hasTags: Boolean get() = tagCount > 0
    val users: List<User> get() = Authors ?: emptyList()
    /**
     * Declared in the body, so it is left out of copy, equals and the stored row; Gson fills it
     * from a Groups key.
     */
    @com.google.gson.annotations.SerializedName("Groups") val groups: List<GroupSelectable>? = null
    /**
     * False for both null and empty.
     */
    fun hasGroups() = !groups.isNullOrEmpty()

    /**
     * False when AuthorKeys is null; otherwise checks whether the current user's profile key is
     * among them.
     */
    fun isAuthor() = AuthorKeys != null && AuthorKeys.contains(TelvodorApplication.getCurrentUser()?.UserProfileKey)
}
