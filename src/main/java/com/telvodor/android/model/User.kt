/*
 * Holds one user profile and converts it between a SQLite row (contentValues out, buildFromCursor
 * in), an Android Parcel (writeToParcel and createFromParcel) and a Resource. The PascalCase
 * constructor properties hold all the data, and the lowercase properties read and write those same
 * fields. Column names come from the companion constants. The parcel writer and reader must stay
 * in the same field order. Avatar loading goes through Picasso, with an initials drawable standing
 * in when there is no picture, and canPostToGroup decides from flags stored in the default shared
 * preferences.
 */
package com.telvodor.android.model

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.widget.ImageView
import app.feed2.FeatureFlags
import app.ui.CircleTransform
import app.ui.unescapeHtml
import app.ui.widget.InitialsDrawable
import com.telvodor.android.TelvodorApplication
import com.google.gson.Gson
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import androidx.preference.PreferenceManager

private typealias LetterPlaceholder = InitialsDrawable
private typealias ImageTransformation = CircleTransform

/**
 * Every field is nullable so a partly known profile can exist, and null is treated as unknown:
 * contentValues skips it and writeToParcel turns it into 0, false or a null string.
 */
class User constructor(
    var UserProfileId: String? = null,
    var UserProfileKey: Long? = null,
    var MasterPoints: String? = null,
    var FollowerCount: Int? = null,
    var FollowingCount: Int? = null,
    var FirstName: String? = null,
    var OnboardDate: String? = null,
    var LastName: String? = null,
    var Email: String? = null,
    var VanityUrl: String? = null,
    var Name: String? = null,
    var Tags: String? = null,
    var PrivacyId: Int? = null,
    var Picture: String? = null,
    var TagNames: Array<String>? = null,
    var OrgId: Int? = null,
    var Bio: String? = null,
    public var IsEngaged: Boolean? = null,
    var UserFollows: Boolean? = null
) : Selectable() {
    var name: String?
        @JvmName("name") get() = Name
        @JvmName("name") set(value) { Name = value }
    var vanityUrl: String?
        @JvmName("vanityUrl") get() = VanityUrl
        @JvmName("vanityUrl") set(value) { VanityUrl = value }
    var picture: String?
        @JvmName("picture") get() = Picture
        @JvmName("picture") set(value) { Picture = value }
    val orgId: Int? @JvmName("orgId") get() = OrgId
    val tagNames: Array<String>? @JvmName("tagNames") get() = TagNames

    /**
     * Not a constructor parameter, so it starts as null (unknown) and is set only through
     * setViewersCanFollow, buildFromCursor or createFromParcel.
     */
    var viewersCanFollow: Boolean? = null

    var userProfileId: String?
        @JvmName("userProfileId") get() = UserProfileId
        @JvmName("userProfileId") set(value) { UserProfileId = value }

    var userFollows: Boolean?
        @JvmName("userFollows") get() = UserFollows
        @JvmName("userFollows") set(value) { UserFollows = value }

    var userProfileKey: Long?
        @JvmName("userProfileKey") get() = UserProfileKey
        @JvmName("userProfileKey") set(value) { UserProfileKey = value }

    /**
     * Selection travels through the parcel but is never written to ContentValues, so a user built
     * from a cursor always starts unselected.
     */
    override var isSelected: Boolean = false

    /**
     * Only PrivacyId 0 counts as public; null, 2 or any other value gives false, and the result is
     * passed on as bypassCache when loading the avatar.
     */
    private val isPublicUser: Boolean
        get() = PrivacyId == 0


    /**
     * The restricted flag wins over everything, then the manager flag allows any group; otherwise
     * the group must be in the JSON int list, e.g. "[12,40]" with groupEntityId 40 gives true. A
     * missing list parses to null and becomes an empty array, so the answer is false, and a null
     * id also gives false.
     */
    fun canPostToGroup(groupEntityId: Long?): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get())
        if (prefs.getBoolean("isRestricted", false)) {
            return false
        }
        return if (prefs.getBoolean("canManageGroups", false)) {
            true
        } else (Gson().fromJson(
            prefs.getString("recommendableGroups", null),
            Array<Int>::class.java
        ) ?: arrayOf()).contains(groupEntityId?.toInt())
    }

    /**
     * Only non-null fields are put, so a column whose field is null is absent from the set rather
     * than written as NULL; the keys match the companion constants that buildFromCursor reads
     * back.
     */
    val contentValues: ContentValues
        get() {
            val contentValues = ContentValues()
            if (MasterPoints != null) {
                contentValues.put(MASTER_POINTS, MasterPoints)
            }
            if (FollowerCount != null) {
                contentValues.put(FOLLOWER_COUNT, FollowerCount)
            }
            if (FollowingCount != null) {
                contentValues.put(FOLLOWING_COUNT, FollowingCount)
            }
            if (UserProfileId != null) {
                contentValues.put(USER_PROFILE_ID, UserProfileId)
            }
            if (UserProfileKey != null) {
                contentValues.put(USER_PROFILE_KEY, UserProfileKey)
            }
            if (FirstName != null) {
                contentValues.put(FIRST_NAME, FirstName)
            }
            if (LastName != null) {
                contentValues.put(LAST_NAME, LastName)
            }
            if (Email != null) {
                contentValues.put(EMAIL, Email)
            }
            if (VanityUrl != null) {
                contentValues.put(VANITY_URL, VanityUrl)
            }
            if (Name != null) {
                contentValues.put(NAME, Name)
            }
            if (Tags != null) {
                contentValues.put(TAGS, Tags)
            }
            if (PrivacyId != null) {
                contentValues.put(PRIVACY_ID, PrivacyId)
            }
            if (Picture != null) {
                contentValues.put(PICTURE, Picture)
            }
            if (TagNames != null) {
                // The array is stored as JSON text, e.g. ["a","b"], and buildFromCursor parses it
                // back with Gson.
                contentValues.put(TAG_NAMES, Gson().toJson(TagNames))
            }
            if (Bio != null) {
                contentValues.put(BIO, Bio)
            }
            if (OrgId != null) {
                contentValues.put(ORG_ID, OrgId)
            }
            if (UserFollows != null) {
                contentValues.put(USER_FOLLOWS, UserFollows)
            }
            if (IsEngaged != null) {
                contentValues.put(IS_ENGAGED, IsEngaged)
            }
            if (OnboardDate != null) {
                contentValues.put(ONBOARD_DATE, OnboardDate)
            }
            if (viewersCanFollow != null) {
                contentValues.put(VIEWERS_CAN_FOLLOW, viewersCanFollow)
            }
            return contentValues
        }

    val displayBio: String?
        get() = if (Bio == null) {
            null
        } else {
            unescapeHtml(Bio!!)
        }

    override val displayName: String?
        get() = unescapeHtml(Name)

    override val entityId: Long?
        get() = UserProfileKey

    override val sortOrder: Int
        get() = 0

    /**
     * A null OrgId is treated as 0, so only a positive id counts; OrgId 0 or -1 gives false.
     */
    val isInOrg: Boolean
        get() = ((if (OrgId == null) 0 else OrgId)!!) > 0

    val isEngaged: Boolean? get() = IsEngaged

    /**
     * PrivacyId 2 is private, so a value such as 1 or null is neither private here nor public by
     * isPublicUser.
     */
    fun isPrivateUser(): Boolean {
        return PrivacyId == 2
    }

    /**
     * Counts the parsed TagNames array, not the Tags string; a null array counts as 0.
     */
    val topicCount: Int
        get() {
            return if (TagNames == null) {
                0
            } else {
                TagNames!!.size
            }
        }

    @JvmOverloads
    fun loadAvatarImage(imageView: ImageView, withExistingErrorImage: Boolean = false) {
        loadAvatarImage(Picture, Name, imageView, withExistingErrorImage, isPublicUser)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun setViewersCanFollow(viewersCanFollow: Boolean) {
        this.viewersCanFollow = viewersCanFollow
    }

    fun setUserFollows(userFollows: Boolean) {
        UserFollows = userFollows
    }

    /**
     * The write order here must match the read order in createFromParcel exactly. Null Int and
     * Long fields are written as 0 and null flags as 0 bytes, so after a round trip FollowerCount
     * null reads back as 0, and PrivacyId null reads back as 0, which isPublicUser treats as
     * public.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(MasterPoints)
        dest.writeInt(if (FollowerCount == null) 0 else FollowerCount!!)
        dest.writeInt(if (FollowingCount == null) 0 else FollowingCount!!)
        dest.writeString(OnboardDate)
        dest.writeString(UserProfileId)
        dest.writeLong(if (UserProfileKey == null) 0 else UserProfileKey!!)
        dest.writeString(FirstName)
        dest.writeString(LastName)
        dest.writeString(Email)
        dest.writeString(VanityUrl)
        dest.writeString(Name)
        dest.writeString(Tags)
        dest.writeString(Picture)
        dest.writeStringArray(TagNames)
        dest.writeInt(if (OrgId == null) 0 else OrgId!!)
        dest.writeInt(if (PrivacyId == null) 0 else PrivacyId!!)
        dest.writeString(Bio)
        // The four flags go last as single bytes, after Bio, in the order createFromParcel reads
        // them.
        dest.writeByte((if (IsEngaged == true) 1 else 0).toByte())
        dest.writeByte((if (UserFollows == true) 1 else 0).toByte())
        dest.writeByte((if (viewersCanFollow == true) 1 else 0).toByte())
        dest.writeByte((if (isSelected) 1 else 0).toByte())
    }

    /**
     * An empty picture or one containing "default-profile.png" counts as no picture. The cast
     * picks Picasso's String overload of load, and a null path makes no network request but still
     * hands the initials placeholder to the target. Only a real picture gets the circle transform.
     */
    fun loadAvatarImage(target: Target) {
        if (TextUtils.isEmpty(Picture) || Picture!!.contains("default-profile.png")) {
            Picasso.get().load(null as String?)
                .placeholder(LetterPlaceholder(Name)).into(target)
            return
        }
        Picasso.get().load(Picture)
            .placeholder(LetterPlaceholder(Name)).transform(ImageTransformation())
            .into(target)
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery finds the static CREATOR field. It also
     * holds the table name and the column keys shared by contentValues and buildFromCursor.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        const val TABLE = "user"

        const val MASTER_POINTS = "MasterPoints"
        const val FOLLOWER_COUNT = "FollowerCount"
        const val FOLLOWING_COUNT = "FollowingCount"
        const val USER_PROFILE_ID = "UserProfileId"
        const val USER_PROFILE_KEY = "UserProfileKey"
        const val FIRST_NAME = "FirstName"
        const val LAST_NAME = "LastName"
        const val EMAIL = "Email"
        const val VANITY_URL = "VanityUrl"
        const val NAME = "Name"
        const val ONBOARD_DATE = "OnboardDate"
        const val TAGS = "Tags"
        const val PRIVACY_ID = "PrivacyId"
        const val PICTURE = "Picture"
        const val TAG_NAMES = "TagNames"
        const val ORG_ID = "OrgId"
        const val BIO = "Bio"
        const val IS_ENGAGED = "IsEngaged"
        const val USER_FOLLOWS = "UserFollows"
        const val VIEWERS_CAN_FOLLOW = "ViewersCanFollow"


        /**
         * A NULL column gives null; otherwise only the value 1 is true, so 0 or 2 both give false.
         */
        private fun getBoolean(cursor: Cursor, columnName: String): Boolean? {
            return if (cursor.isNull(cursor.getColumnIndex(columnName))) {
                null
            } else {
                cursor.getInt(cursor.getColumnIndex(columnName)) == 1
            }
        }

        private fun getInteger(cursor: Cursor, columnName: String): Int? {
            return if (cursor.isNull(cursor.getColumnIndex(columnName))) {
                null
            } else {
                cursor.getInt(cursor.getColumnIndex(columnName))
            }
        }

        /**
         * Reads only the row the cursor is on, so the caller must move it first; null is returned
         * for a null cursor or one positioned before the first row or after the last. Nullable
         * columns differ: the counts, OrgId, PrivacyId and ViewersCanFollow keep NULL as null,
         * while IsEngaged and UserFollows are compared with 1 and always come back non-null.
         */
        fun buildFromCursor(cursor: Cursor?): User? {
            if (cursor == null || cursor.isBeforeFirst || cursor.isAfterLast) {
                return null
            }
            val user = User()
            user.MasterPoints = cursor.getString(cursor.getColumnIndex(MASTER_POINTS))
            user.FollowerCount = getInteger(cursor, FOLLOWER_COUNT)
            user.FollowingCount = getInteger(cursor, FOLLOWING_COUNT)
            user.OnboardDate = cursor.getString(cursor.getColumnIndex(ONBOARD_DATE))
            user.UserProfileId = cursor.getString(cursor.getColumnIndex(USER_PROFILE_ID))
            // Read with getLong and no null check, unlike the counts.
            user.UserProfileKey = cursor.getLong(cursor.getColumnIndex(USER_PROFILE_KEY))
            user.FirstName = cursor.getString(cursor.getColumnIndex(FIRST_NAME))
            user.LastName = cursor.getString(cursor.getColumnIndex(LAST_NAME))
            user.Email = cursor.getString(cursor.getColumnIndex(EMAIL))
            user.VanityUrl = cursor.getString(cursor.getColumnIndex(VANITY_URL))
            user.Name = cursor.getString(cursor.getColumnIndex(NAME))
            user.Tags = cursor.getString(cursor.getColumnIndex(TAGS))
            user.PrivacyId = cursor.getInt(cursor.getColumnIndex(PRIVACY_ID))
            // A NULL privacy id stays unknown instead of reading as 0 (public).
            if (cursor.isNull(cursor.getColumnIndex(PRIVACY_ID))) user.PrivacyId = null
            user.Picture = cursor.getString(cursor.getColumnIndex(PICTURE))
            user.Bio = cursor.getString(cursor.getColumnIndex(BIO))
            user.IsEngaged = cursor.getInt(cursor.getColumnIndex(IS_ENGAGED)) == 1
            user.OrgId = getInteger(cursor, ORG_ID)
            // Null or empty text leaves TagNames null, and JSON "[]" parses to an empty array that
            // is also left as null, so topicCount reads 0 in every one of these cases.
            val tagStr = cursor.getString(cursor.getColumnIndex(TAG_NAMES))
            if (!TextUtils.isEmpty(tagStr)) {
                val tags = Gson().fromJson(tagStr, Array<String>::class.java)
                if (tags != null && tags.size > 0) {
                    user.TagNames = tags
                }
            }
            user.UserFollows = cursor.getInt(cursor.getColumnIndex(USER_FOLLOWS)) == 1
            user.viewersCanFollow = getBoolean(cursor, VIEWERS_CAN_FOLLOW)
            return user
        }

        /**
         * Copies only identity, picture, name and follow state, with IsViewerFollowing going to
         * UserFollows; every other field stays null.
         */
        fun from(resource: Resource): User {
            val user = User()
            user.Picture = resource.Picture
            user.VanityUrl = resource.VanityUrl
            user.Name = resource.Name
            user.UserProfileId = resource.UserProfileId
            user.UserProfileKey = resource.UserProfileKey
            user.UserFollows = resource.IsViewerFollowing
            return user
        }

        /**
         * Uses no existing-picture placeholder and bypassCache false, so caching here follows
         * FeatureFlags.disableProfileImageCaching.
         */
        fun loadAvatarImage(url: String, name: String, imageView: ImageView) {
            loadAvatarImage(url, name, imageView, false, false)
        }

        /**
         * There are three paths: no picture shows the initials drawable; the caching flag on
         * without bypassCache loads with all caching off; otherwise the load uses Picasso's
         * default caching. On both load paths the initials drawable is the error image.
         */
        private fun loadAvatarImage(
            urlString: String?,
            name: String?,
            imageView: ImageView,
            useExistingPicture: Boolean,
            bypassCache: Boolean
        ) {
            // Picasso gets a null path so it makes no request and sets its placeholder; the
            // initials drawable is then also set on the view directly.
            if (TextUtils.isEmpty(urlString) || urlString!!.contains("default-profile.png")) {
                Picasso.get().load(null as String?).placeholder(LetterPlaceholder(name))
                    .into(imageView)
                imageView.setImageDrawable(LetterPlaceholder(name))
            } else if (FeatureFlags.disableProfileImageCaching && !bypassCache) {
                val request = Picasso.get().load(urlString).error(LetterPlaceholder(name))
                // Reuses the view's current drawable as the placeholder, so the old image stays
                // visible while the new one loads.
                if (useExistingPicture) {
                    request.placeholder(imageView.drawable)
                }
                request.transform(ImageTransformation())
                // Neither read from nor write to the memory and disk caches
                request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                request.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                request.into(imageView)
            } else {
                // Default caching path, reached when the flag is off or when the caller asked to
                // bypass the no-cache rule.
                val request = Picasso.get().load(urlString).error(LetterPlaceholder(name))
                if (useExistingPicture) {
                    request.placeholder(imageView.drawable)
                }
                request.transform(ImageTransformation()).into(imageView)
            }
        }

        /**
         * Reads in exactly the order writeToParcel wrote. Ints and the Long come back non-null,
         * where 0 stands for an earlier null, and the four flags are read after construction
         * because the positional arguments stop at bio.
         */
        override fun createFromParcel(parcel: Parcel): User {
            val masterPoints = parcel.readString()
            val followerCount = parcel.readInt()
            val followingCount = parcel.readInt()
            val onboardDate = parcel.readString()
            val userProfileId = parcel.readString()
            val userProfileKey = parcel.readLong()
            val firstName = parcel.readString()
            val lastName = parcel.readString()
            val email = parcel.readString()
            val vanityUrl = parcel.readString()
            val name = parcel.readString()
            val tags = parcel.readString()
            val picture = parcel.readString()
            // Gives null when a null array was written, so TagNames keeps its null state across
            // the parcel.
            val tagNames = parcel.createStringArray()
            val orgId = parcel.readInt()
            val privacyId = parcel.readInt()
            val bio = parcel.readString()
            val user = User(
                userProfileId,
                userProfileKey,
                masterPoints,
                followerCount,
                followingCount,
                firstName,
                onboardDate,
                lastName,
                email,
                vanityUrl,
                name,
                tags,
                privacyId,
                picture,
                tagNames,
                orgId,
                bio
            )
            user.IsEngaged = parcel.readByte().toInt() != 0
            user.UserFollows = parcel.readByte().toInt() != 0
            user.viewersCanFollow = parcel.readByte().toInt() != 0
            user.isSelected = parcel.readByte().toInt() != 0
            return user
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
