/*
 * Holds one learning item, such as an article, video, pathway, target or skill, as a single model
 * that can be read from API JSON through Gson's SerializedName keys, sent between Android
 * components as a Parcelable, and stored in or rebuilt from the input SQLite table. The
 * companion's factories turn other models (resources, pathways, targets, opportunities, skills,
 * notifications, group activity) into an Input, and also make placeholder items for buttons,
 * headers and the group post box. The capability checks such as canComplete and canNavigate all
 * rely on inputType matching the companion's type strings, many of them through
 * fullyActionableTypes. InputDiffCallback compares two lists of these items for a RecyclerView
 * adapter whose first row is not an input.
 */
package com.telvodor.android.model

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.network.PathwayResponse
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import timber.log.Timber
import org.apache.commons.lang3.ArrayUtils
import app.feed2.AuthSession
import com.squareup.picasso.Callback
import app.ui.NullableParcelable
import app.ui.loadCloudinaryImage
import app.ui.unescapeHtml
import androidx.preference.PreferenceManager
import java.net.URI
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Input() : NullableParcelable() {
    @SerializedName("InputType")
    var inputType: String? = null
    @SerializedName("Source")
    var source: String? = null
    @SerializedName("Url")
    var url: String? = null
    /**
     * Reading the title goes through unescapeHtml, so every reader in this class, including
     * getContentValues and writeToParcel, gets the unescaped text rather than the raw stored
     * value.
     */
    @SerializedName("Title")
    var title: String? = null
        get() = unescapeHtml(field)
    @SerializedName("ImageUrl")
    var imageUrl: String? = null
    @SerializedName("Author")
    var author: String? = null
    @SerializedName("Hostname")
    var hostname: String? = null
        get() {
            // When a hostname is stored, it is returned as is, except that the two user video
            // prefixes map to "Video"; otherwise the host is derived from the url each time the
            // property is read.
            val hostname = field
            // Without a stored hostname, derive it from the url
            if (hostname == null || hostname.isBlank()) {
                var host = ""
                try {
                    URI(url?.trim() ?: "").host?.let { host = it }
                } catch (e: Exception) {
                    Timber.w(e, "Unable to parse hostname from url for input id: %d", inputId)
                }
                return host
            }
            // Example: a stored hostname of "useruploadedvideo42" reads back as "Video", so
            // sourceString shows a label instead of the raw key.
            return if (hostname.startsWith("useruploadedvideo") || hostname.startsWith("userauthoredvideo")) {
                "Video"
            } else hostname
        }

    @SerializedName("Summary")
    var summary: String? = null
        get() = unescapeHtml(field)
    @SerializedName("ProviderId")
    var providerId: String? = null
    @SerializedName("ProviderName")
    var providerName: String? = null

    @SerializedName("InputId")
    var inputId: Long? = null

    /**
     * Expose is honoured only by a Gson built with excludeFieldsWithoutExposeAnnotation; the plain
     * Gson() instances in this class ignore it. Comments reach storage as the COMMENT_JSON column
     * and the parcel as a typed array.
     */
    @Expose(deserialize = false, serialize = false)
    var comments: Array<Comments>? = null

    /**
     * Fixed value that Gson writes under "OS" whenever an Input is serialized; it is not in the
     * parcel or the table.
     */
    @SerializedName("OS")
    val os = "Android"

    @SerializedName("ProviderUrl")
    var providerUrl: String? = null

    @SerializedName("ProviderImage")
    var providerImage: String? = null

    @SerializedName("DurationUnitType")
    var durationUnitType: String? = null
    @SerializedName("DurationDisplay")
    var durationDisplay: String? = null

    @SerializedName("InternalUrl")
    var internalUrl: String? = null

    @SerializedName("UserInputId")
    var userInputId: Long? = null

    @SerializedName("Position")
    var position: String? = null

    @SerializedName("DateCompleted")
    var dateCompleted: String? = null

    @SerializedName("SuggestionDetailsCollection")
    var suggestionDetail: SuggestionDetail? = null

    @SerializedName("Rating")
    var rating: Rating? = null

    @SerializedName("Ratings")
    var ratings: List<Rating>? = null

    @SerializedName("CommentCount")
    var commentCount: Int? = null

    @SerializedName("DateCreated")
    var dateCreated: String? = null

    @SerializedName("StartDate")
    var startDate: String? = null

    @SerializedName("EndDate")
    var endDate: String? = null

    @SerializedName("IsCompleted")
    var isCompleted: Boolean? = null

    @SerializedName("IsQueued")
    var isQueued: Boolean? = null

    @SerializedName("IsEnrolled")
    var isEnrolled: Boolean? = null

    @SerializedName("IsFollowing")
    var isFollowing: Boolean? = null

    /**
     * Kotlin's Transient marks the JVM field transient, which Gson skips by default, so these four
     * flags never come from or go to the API. They are kept instead by writeToParcel, the private
     * Parcel constructor, getContentValues and buildFromCursor.
     */
    @Transient
    var isRequiredInContext: Boolean = false

    @Transient
    var isExternalCompletionOnly: Boolean = false

    @Transient
    var isAuthor: Boolean = false

    @Transient
    var isFocused: Boolean = false
    @SerializedName("UserSuggestionId")
    var userSuggestionId: Int? = null
    @SerializedName("DateRange")
    var dateRange: String? = null
    @SerializedName("OrganizationId")
    var organizationId: Int? = null
    @SerializedName("RecommendationType")
    var recommendationType: String? = null
    @SerializedName("DateDue")
    var dateDue: String? = null
    @SerializedName("CreatorUserProfileId")
    var creatorUserProfileId: String? = null
    @SerializedName("Comment")
    var comment: String? = null
    /**
     * With no SerializedName, Gson maps this field under its own name, "node". The Resource
     * factory sets it from the pathway node.
     */
    var node: String? = null

    @SerializedName("ReasonForDisplay")
    var reasonForDisplay: String? = null
    @SerializedName("Reference")
    var reference: Resource? = null

    @SerializedName("Length")
    var length: Long? = null
    /**
     * Kept only in memory: neither the parcel nor the ContentValues carry it, so it is 0 after
     * either round trip.
     */
    @Transient
    var listId: Int = 0
    @SerializedName("DurationUnits")
    var durationUnits: Float? = null

    @SerializedName("Statistics")
    var statistics: Statistics? = null

    @SerializedName("QueueItemId")
    var queueItemId: Long? = null

    @Expose(serialize = false)
    @SerializedName("Creator")
    var creator: User? = null

    @SerializedName("GroupName")
    var groupName: String? = null


    val youTubeId: String?
        get() {
            val uri = Uri.parse(url)
            val segments = uri.pathSegments

            return if ((uri.host == "www.youtube.com"
                    || uri.host == "youtube.googleapis.com") && segments.size > 1) {
                segments[1]
            } else if (uri.host == "youtu.be" && segments.size > 0) {
                segments[0]
            } else uri.getQueryParameter("v")
        }

    private val youtubeThumbnail: String?
        get() {
            val id = youTubeId

            // Returns null when no id is found, so loadThumbnail hands Picasso a null path in that
            // case.
            return if (id == null || id.isEmpty()) null else "https://img.youtube.com/vi/$id/maxresdefault.jpg"
        }

    val isYouTubeVideo: Boolean
        get() = TextUtils.equals(inputType, INPUT_TYPE_VIDEO) && (url?.indexOf("youtu") ?: -1) != -1

    val isVimeoVideo: Boolean
        get() = TextUtils.equals(inputType, INPUT_TYPE_VIDEO) && (url?.indexOf("vimeo") ?: -1) != -1

    /**
     * True when the type is Video and the url contains either "vimeo" or "youtu", so it equals
     * isYouTubeVideo || isVimeoVideo. A Video with any other url is not counted.
     */
    val isVideo: Boolean
        get() = INPUT_TYPE_VIDEO == inputType &&
                (TextUtils.indexOf(url, "vimeo") != -1 || TextUtils.indexOf(url, "youtu") != -1)

    /**
     * These nine event-like types are matched by exact, case-sensitive string equality; a null
     * inputType is never contained.
     */
    val isEvent: Boolean
        get() = arrayOf(INPUT_TYPE_ACCOMPLISHMENT, INPUT_TYPE_ASSESSMENT, INPUT_TYPE_AWARD,
                INPUT_TYPE_DEGREE, INPUT_TYPE_EVENT, INPUT_TYPE_SKILL, INPUT_TYPE_BADGE, INPUT_TYPE_POSITION, INPUT_TYPE_CERTIFICATE).contains(inputType)

    val isBook: Boolean
        get() = INPUT_TYPE_BOOK == inputType

    val isEpisode: Boolean
        get() = INPUT_TYPE_EPISODE == inputType

    val isTarget: Boolean
        get() = INPUT_TYPE_TARGET == inputType

    val isPathway: Boolean
        get() = INPUT_TYPE_PATHWAY == inputType

    val isOpportunity: Boolean
        get() = INPUT_TYPE_OPPORTUNITY == inputType

    /**
     * Required and assigned learning share one recommendationType and differ only by whether a
     * creator profile id is present: without one the item is required learning, with one it is
     * assigned. The canX checks below exclude only the required case.
     */
    val isRequiredLearning: Boolean
        get() = RECOMMENDATION_TYPE_REQUIRED_LEARNING == recommendationType && creatorUserProfileId == null

    val isAssignedLearning: Boolean
        get() = RECOMMENDATION_TYPE_REQUIRED_LEARNING == recommendationType && creatorUserProfileId != null

    /**
     * Matches GroupPost, or any type ending in "Added" or "Updated". That includes types built by
     * the GroupActivity factory from Type plus Action, e.g. "MemberAdded".
     */
    val isGroupFeedUpdate: Boolean
        get() = INPUT_TYPE_GROUP_POST == inputType || inputType != null && (inputType!!.endsWith("Added") || inputType!!.endsWith("Updated"))

    val sourceString: String
        get() {
            // The hostname getter never yields null (it returns either the stored value or a
            // derived string), so when providerName is null the derived host is used. Example:
            // providerName "X" and durationDisplay "5 min" give "X • 5 min"; with a blank source
            // only "5 min" is shown.
            val sourceString = providerName ?: hostname ?: ""
            val durationString = durationDisplay ?: ""
            return if (sourceString.isNotBlank() && durationString.isNotBlank()) {
                "$sourceString • $durationString"
            } else if (durationString.isNotBlank()) {
                durationString
            } else {
                sourceString
            }
        }

    /**
     * The single rating wins if its type is "self", compared without regard to case. Otherwise the
     * first self entry in ratings is used, and null is returned when neither has one.
     */
    val selfRating get() = rating?.takeIf { it.type?.equals("self", true) == true }
            ?: ratings?.find { it.type?.equals("self", true) == true }

    /**
     * Determines whether or not an input can be added to a pathway. Cannot add;
     * * pathways/targets
     * * required learning
     * * posts
     *
     * @return whether or not an input can be added to a pathway
     */
    fun canAddToPathway(): Boolean =
        !isRequiredLearning && INPUT_TYPE_PATHWAY != inputType && INPUT_TYPE_TARGET != inputType && INPUT_TYPE_POST != inputType

    /**
     * Determines whether or not an input can be added to a target. Cannot add;
     * * targets
     * * required learning
     * * posts
     *
     * @return whether or not an input can be added to a target
     */
    fun canAddToTarget(): Boolean =
        !isRequiredLearning && INPUT_TYPE_TARGET != inputType && INPUT_TYPE_POST != inputType

    /**
     * Determines whether or not an input can be marked as complete. Cannot be completed;
     * * required learning
     * * inputs that are completed externally only
     * * types that are not fully actionable
     *
     * @return whether or not an input can be marked as complete
     */
    fun canComplete(): Boolean =
        !isRequiredLearning && !isExternalCompletionOnly && ArrayUtils.contains(fullyActionableTypes, inputType)

    /**
     * Determines whether or not an input can be recommended. Cannot recommend;
     * * required learning
     * * types outside the recommendable list
     *
     * @return whether or not an input can be recommended
     */
    fun canRecommend(): Boolean {
        return !isRequiredLearning && ArrayUtils.contains(arrayOf(INPUT_TYPE_ARTICLE, INPUT_TYPE_VIDEO, INPUT_TYPE_BOOK, INPUT_TYPE_COURSE, INPUT_TYPE_EPISODE,
                INPUT_TYPE_PATHWAY, INPUT_TYPE_TARGET, INPUT_TYPE_ASSESSMENT, INPUT_TYPE_EVENT, INPUT_TYPE_POST, INPUT_TYPE_OPPORTUNITY), inputType)
    }

    /**
     * Post is in fullyActionableTypes, so canComplete alone would allow it; this check excludes
     * posts before delegating.
     */
    fun canTakeaway(): Boolean = if (INPUT_TYPE_POST == inputType) false else canComplete()

    /**
     * Determines whether or not an input can be navigated. Can navigate;
     * * targets, assessments, posts, tasks, events, videos, pathways
     * * other fully actionable types that have a url
     *
     * @return whether or not an input can be navigated
     */
    fun canNavigate(): Boolean {
        // The listed types are navigable even with no url. The let only skips this check when
        // inputType is null.
        inputType?.let {
            when (inputType) {
                "Target",
                "Assessment",
                "Post",
                "Task",
                "Event",
                "Video",
                "Pathway" -> return true
                else -> {}
            }
        }

        // Example: an Article with an empty url returns false here, while a Post with no url
        // already returned true above.
        return when {
            TextUtils.isEmpty(url) -> false

            else -> ArrayUtils.contains(fullyActionableTypes, inputType)
        }
    }

    /**
     * This list differs from canRecommend's: Target and Opportunity are left out, and items
     * already marked completed cannot be saved.
     */
    fun canSave(): Boolean {
        return !isRequiredLearning && isCompleted != true && ArrayUtils.contains(arrayOf(INPUT_TYPE_ARTICLE, INPUT_TYPE_VIDEO, INPUT_TYPE_BOOK, INPUT_TYPE_COURSE, INPUT_TYPE_EPISODE,
                INPUT_TYPE_PATHWAY, INPUT_TYPE_ASSESSMENT, INPUT_TYPE_EVENT, INPUT_TYPE_POST), inputType)
    }

    fun hasTakeaway(): Boolean {
        // Looks only at the first Comments entry and its first feed item. A flag of null counts as
        // appropriate, and an empty or absent array gives false.
        return comments?.takeIf { it.isNotEmpty() }?.let { it[0].Feed?.takeIf { it.isNotEmpty() }?.let { it[0].IsInappropriate != true } } ?: false
    }

    fun userCanTakeaway(): Boolean {
        // Any feed item in the first Comments entry owned by the current user blocks adding
        // another takeaway.
        comments?.firstOrNull()?.Feed?.forEach { feed ->
            if (feed.IsOwner == true) {
                return false
            }
        }
        // Otherwise the user's comment permission decides
        return PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get()).getBoolean("canComment", true)
    }

    fun totalTakeawayCount(): Int {
        // Counts the loaded feed items plus RemainingComments from the first Comments entry.
        // Example: 3 feed items and RemainingComments 5 give 8; an empty feed gives 0, whatever
        // RemainingComments holds.
        return comments?.takeIf { it.isNotEmpty() }?.let { list -> list[0].Feed?.takeIf { it.isNotEmpty() }?.let { it.size + (list[0].RemainingComments ?: 0) } ?: 0 }
                ?: 0
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * reordered in one must be changed in the other, or every later field is read at the wrong
     * offset.
     */
    private constructor(parcel: Parcel) : this() {
        inputType = parcel.readString()
        source = parcel.readString()
        url = parcel.readString()
        title = parcel.readString()
        imageUrl = parcel.readString()
        author = parcel.readString()
        hostname = parcel.readString()
        summary = parcel.readString()
        providerId = parcel.readString()
        providerName = parcel.readString()
        providerUrl = parcel.readString()
        providerImage = parcel.readString()
        durationUnitType = parcel.readString()
        durationDisplay = parcel.readString()
        internalUrl = parcel.readString()
        // writeToParcel writes 0 for a null id, so a null userInputId comes back as 0 rather than
        // null.
        userInputId = parcel.readLong()
        position = parcel.readString()
        dateCompleted = parcel.readString()
        // The nested objects travel as Gson JSON strings rather than as Parcelables.
        suggestionDetail = Gson().fromJson(parcel.readString(), SuggestionDetail::class.java)
        rating = Gson().fromJson(parcel.readString(), Rating::class.java)
        // writeToParcel writes an empty array when ratings is null, so ratings comes back as an
        // empty list rather than null.
        ratings = parcel.createTypedArray(Rating.CREATOR)?.toList() ?: emptyList()
        dateCreated = parcel.readString()
        startDate = parcel.readString()
        endDate = parcel.readString()
        // Nullable flags were written as 1 only when true, so null and false both come back as
        // false.
        isCompleted = parcel.readInt() == 1
        isQueued = parcel.readInt() == 1
        isEnrolled = parcel.readInt() == 1
        isFollowing = parcel.readInt() == 1
        isRequiredInContext = parcel.readInt() == 1
        isExternalCompletionOnly = parcel.readInt() == 1
        isAuthor = parcel.readInt() == 1
        isFocused = parcel.readInt() == 1
        inputId = parcel.readLong()
        // A queue item id of 0, which is what a null id was written as, leaves queueItemId null
        // here.
        parcel.readLong().takeIf { it != 0L }?.let { queueItemId = it }
        // organizationId and userSuggestionId were written as 0 when null and are read back as 0.
        organizationId = parcel.readInt()
        userSuggestionId = parcel.readInt()
        // A null comments array is written by writeTypedArray as a negative length, and
        // createTypedArray then returns null.
        comments = parcel.createTypedArray(Comments.CREATOR)
        dateRange = parcel.readString()
        recommendationType = parcel.readString()
        dateDue = parcel.readString()
        creatorUserProfileId = parcel.readString()
        comment = parcel.readString()
        reasonForDisplay = parcel.readString()
        node = parcel.readString()
    }


    fun loadThumbnail(loadInto: ImageView, callback: Callback) {
        // A non-empty imageUrl is required even for YouTube videos, though their thumbnail path is
        // derived from the url rather than from imageUrl.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (isYouTubeVideo) {
                Picasso.get().load(youtubeThumbnail).into(loadInto, callback)
            } else {
                loadCloudinaryImage(loadInto, imageUrl, callback)
            }
        } else {
            // With no image, the callback is told of an error right away so the caller can show
            // its fallback.
            callback.onError(null)
        }
    }

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the
     * getContentValues() method, which has the same signature.
     */
    @get:JvmName("contentValuesAlias")
    val contentValues: ContentValues get() = getContentValues()

    /**
     * Builds the column map for the input table using the companion's column names. Null fields
     * are left out, so an insert gives those columns their defaults and an update keeps their old
     * values. Title, summary and hostname are read through their getters and are stored unescaped
     * or derived.
     */
    fun getContentValues(): ContentValues {
        with(ContentValues()) {
            inputId?.let { put(INPUT_ID, it) }
            inputType?.let { put(INPUT_TYPE, it) }
            source?.let { put(SOURCE, it) }
            url?.let { put(URL, it) }
            title?.let { put(TITLE, it) }
            imageUrl?.let { put(IMAGE_URL, it) }
            author?.let { put(AUTHOR, it) }
            hostname?.let { put(HOST_NAME, it) }
            summary?.let { put(SUMMARY, it) }
            providerId?.let { put(PROVIDER_ID, it) }
            providerName?.let { put(PROVIDER_NAME, it) }
            providerUrl?.let { put(PROVIDER_URL, it) }
            providerImage?.let { put(PROVIDER_IMAGE, it) }
            durationUnits?.let { put(DURATION_UNITS, it) }
            durationUnitType?.let { put(DURATION_UNIT_TYPE, it) }
            durationDisplay?.let { put(DURATION_DISPLAY, it) }
            commentCount?.let { put(COMMENT_COUNT, it) }
            internalUrl?.let { put(INTERNAL_URL, it) }
            userInputId?.let { put(USER_INPUT_ID, it) }
            userSuggestionId?.let { put(USER_SUGGESTION_ID, it) }
            // A queue item id of 0 is treated like null and not stored.
            queueItemId?.takeIf { it != 0L }?.let { put(QUEUE_ITEM_ID, queueItemId) }
            position?.let { put(POSITION, it) }
            dateCompleted?.let { put(DATE_COMPLETED, it) }

            isCompleted?.let { put(IS_COMPLETED, it) }
            isQueued?.let { put(IS_QUEUED, it) }
            isEnrolled?.let { put(IS_ENROLLED, it) }
            isFollowing?.let { put(IS_FOLLOWING, it) }
            // These non-null flags are written every time, so an update always overwrites them.
            put(IS_REQUIRED_IN_CONTEXT, isRequiredInContext)
            put(IS_EXTERNAL_COMPLETION_ONLY, isExternalCompletionOnly)
            put(IS_AUTHOR, isAuthor)
            put(IS_FOCUSED, isFocused)

            suggestionDetail?.let {
                put(SUGGESTION_DETAIL, Gson().toJson(it, SuggestionDetail::class.java))
            }

            rating?.let { put(RATING, Gson().toJson(it, Rating::class.java)) }
            // The list is wrapped in RatingsWrapper before serializing; buildFromCursor unwraps it
            // through RatingsWrapper.ratings.
            ratings?.let { put(RATINGS, Gson().toJson(RatingsWrapper(it), RatingsWrapper::class.java)) }

            dateCreated?.let { put(DATE_CREATED, it) }
            startDate?.let { put(START_DATE, it) }
            endDate?.let { put(END_DATE, it) }
            dateRange?.let { put(DATE_RANGE, it) }
            recommendationType?.let { put(RECOMMENDATION_TYPE, it) }
            organizationId?.let { put(ORGANIZATION_ID, it) }
            dateDue?.let { put(DATE_DUE, it) }
            creatorUserProfileId?.let { put(CREATOR_USER_PROFILE_ID, it) }
            // Only the comments array is stored as JSON; buildFromCursor reads it back with the
            // same Array<Comments> type.
            comments?.let { put(COMMENT_JSON, Gson().toJson(it, Array<Comments>::class.java)) }

            node?.let { put(NODE, it) }
            comment?.let { put(COMMENT, it) }
            reasonForDisplay?.let { put(REASON_FOR_DISPLAY, it) }

            reference?.let { put(REFERENCE, Gson().toJson(it, Resource::class.java)) }

            return this
        }
    }

    /**
     * Rewrites the row whose inputId column matches this item's id, using the same partial column
     * map.
     */
    fun updateDb() {
        TelvodorApplication.getDatabase().update(TABLE, getContentValues(), SQLiteDatabase.CONFLICT_REPLACE, "$INPUT_ID=?", inputId.toString())
    }

    /**
     * Order here must match the private Parcel constructor field for field. Null ids and flags are
     * flattened to 0, and nested objects are written as Gson JSON.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(inputType)
        dest.writeString(source)
        dest.writeString(url)
        dest.writeString(title)
        dest.writeString(imageUrl)
        dest.writeString(author)
        dest.writeString(hostname)
        dest.writeString(summary)
        dest.writeString(providerId)
        dest.writeString(providerName)
        dest.writeString(providerUrl)
        dest.writeString(providerImage)
        dest.writeString(durationUnitType)
        dest.writeString(durationDisplay)
        dest.writeString(internalUrl)
        dest.writeLong(userInputId ?: 0)
        dest.writeString(position)
        dest.writeString(dateCompleted)
        // Gson writes a null object as the JSON text "null", which the constructor's fromJson
        // reads back as null.
        dest.writeString(Gson().toJson(suggestionDetail, SuggestionDetail::class.java))
        dest.writeString(Gson().toJson(rating, Rating::class.java))
        // The literal 1 is passed as the flags argument to each Rating's writeToParcel, while
        // comments below get the caller's flags.
        dest.writeTypedArray(ratings?.toTypedArray() ?: emptyArray(), 1)
        dest.writeString(dateCreated)
        dest.writeString(startDate)
        dest.writeString(endDate)
        dest.writeInt(if (isCompleted == true) 1 else 0)
        dest.writeInt(if (isQueued == true) 1 else 0)
        dest.writeInt(if (isEnrolled == true) 1 else 0)
        dest.writeInt(if (isFollowing == true) 1 else 0)
        dest.writeInt(if (isRequiredInContext) 1 else 0)
        dest.writeInt(if (isExternalCompletionOnly) 1 else 0)
        dest.writeInt(if (isAuthor) 1 else 0)
        dest.writeInt(if (isFocused) 1 else 0)
        dest.writeLong(inputId ?: 0)
        dest.writeLong(queueItemId ?: 0)
        dest.writeInt(organizationId ?: 0)
        dest.writeInt(userSuggestionId ?: 0)
        dest.writeTypedArray(comments, flags)
        dest.writeString(dateRange)
        dest.writeString(recommendationType)
        dest.writeString(dateDue)
        dest.writeString(creatorUserProfileId)
        dest.writeString(comment)
        dest.writeString(reasonForDisplay)
        dest.writeString(node)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Table name used by updateDb; the constants below are its column names, shared by
         * getContentValues and buildFromCursor.
         */
        const val TABLE = "input"

        const val HOST_NAME = "hostName"
        const val INPUT_ID = "inputId"
        const val INPUT_TYPE = "inputType"
        const val SOURCE = "sourceType"
        const val URL = "url"
        const val TITLE = "title"
        const val IMAGE_URL = "imageUrl"
        const val AUTHOR = "author"
        const val SUMMARY = "summary"
        const val PROVIDER_ID = "providerId"
        const val PROVIDER_NAME = "providerName"
        const val PROVIDER_URL = "providerUrl"
        const val PROVIDER_IMAGE = "providerImage"
        const val DURATION_UNITS = "durationUnits"
        const val DURATION_UNIT_TYPE = "durationUnitType"
        const val DURATION_DISPLAY = "durationDisplay"
        const val COMMENT_COUNT = "commentCount"
        const val INTERNAL_URL = "internalUrl"
        const val USER_INPUT_ID = "userInputId"
        const val POSITION = "position"
        /**
         * The date-completed column is stored under "completedAt", a different name from the
         * field.
         */
        const val DATE_COMPLETED = "completedAt"
        const val SUGGESTION_DETAIL = "suggestionDetail"
        const val RATING = "rating"
        const val RATINGS = "ratings"
        const val DATE_CREATED = "dateCreated"
        const val START_DATE = "startDate"
        const val END_DATE = "endDate"
        const val IS_COMPLETED = "isCompleted"
        const val IS_QUEUED = "isQueued"
        const val IS_ENROLLED = "isEnrolled"
        const val IS_FOLLOWING = "isFollowing"
        const val IS_REQUIRED_IN_CONTEXT = "isRequiredInContext"
        const val IS_EXTERNAL_COMPLETION_ONLY = "isExternalCompletionOnly"
        const val IS_AUTHOR = "isAuthor"
        const val IS_FOCUSED = "isFocused"
        const val QUEUE_ITEM_ID = "queueItemId"
        const val USER_SUGGESTION_ID = "userSuggestionId"
        const val COMMENT_JSON = "commentJson"
        const val ORGANIZATION_ID = "organizationId"
        const val RECOMMENDATION_TYPE = "recommendationType"
        const val DATE_RANGE = "dateRange"
        const val DATE_DUE = "dateDue"
        const val CREATOR_USER_PROFILE_ID = "creatorUserProfileId"
        const val REFERENCE = "reference"
        const val NODE = "node"
        const val COMMENT = "comment"
        const val REASON_FOR_DISPLAY = "reasonForDisplay"
        /**
         * Feed type names, apart from the RequiredLearning recommendation type on the last of
         * these lines; the INPUT_TYPE values after it are compared with inputType by exact,
         * case-sensitive equality.
         */
        const val FEED_TYPE_FEED = "Feed"
        const val FEED_TYPE_RECOMMENDED = "Recommendation"
        const val FEED_TYPE_ASSIGNMENTS = "Assignments"
        const val FEED_TYPE_ASSIGNMENTS_OVERDUE = "Overdue"
        const val FEED_TYPE_ASSIGNMENTS_DUE_SOON = "DueSoon"
        const val FEED_TYPE_SAVED = "Saved"
        const val FEED_TYPE_SINGLE_INPUT = "SingleInput"
        const val FEED_TYPE_SKILLS = "Skills"
        const val FEED_TYPE_SKILL_SEARCH = "SkillSearch"
        const val FEED_TYPE_GROUP = "Group"
        const val RECOMMENDATION_TYPE_REQUIRED_LEARNING = "RequiredLearning"
        const val INPUT_TYPE_ACCOMPLISHMENT = "Accomplishment"
        const val INPUT_TYPE_ARTICLE = "Article"
        const val INPUT_TYPE_AWARD = "Award"
        const val INPUT_TYPE_BADGE = "Badge"
        const val INPUT_TYPE_BOOK = "Book"
        const val INPUT_TYPE_BUTTON = "Button"
        const val INPUT_TYPE_CERTIFICATE = "Certificate"
        const val INPUT_TYPE_COURSE = "Course"
        const val INPUT_TYPE_DEGREE = "Degree"
        const val INPUT_TYPE_EPISODE = "Episode"
        const val INPUT_TYPE_GROUP = "Group"
        const val INPUT_TYPE_GROUP_POST = "GroupPost"
        const val INPUT_TYPE_GROUP_POST_BOX = "GroupPostBox"
        const val INPUT_TYPE_HEADER = "Header"
        const val INPUT_TYPE_PERSON = "Person"
        const val INPUT_TYPE_POSITION = "Position"
        const val INPUT_TYPE_SKILL = "Skill"
        const val INPUT_TYPE_VIDEO = "Video"
        const val INPUT_TYPE_OPPORTUNITY = "Opportunity"
        const val INPUT_TYPE_TOPIC = "Topic"
        const val INPUT_TYPE_TAG = "Tag"
        const val INPUT_TYPE_TARGET = "Target"
        const val INPUT_TYPE_TASK = "Task"
        const val INPUT_TYPE_PATHWAY = "Pathway"
        const val INPUT_TYPE_ASSESSMENT = "Assessment"
        const val INPUT_TYPE_POST = "Post"
        const val INPUT_TYPE_EVENT = "Event"

        /**
         * Fully actionable types
         */
        private val fullyActionableTypes = arrayOf(INPUT_TYPE_ARTICLE, INPUT_TYPE_VIDEO,
                INPUT_TYPE_BOOK, INPUT_TYPE_COURSE, INPUT_TYPE_EPISODE, INPUT_TYPE_TASK,
                INPUT_TYPE_ASSESSMENT, INPUT_TYPE_EVENT, INPUT_TYPE_POST)

        /**
         * Returns the array itself, not a copy, so any change a caller makes to it changes
         * canComplete, canNavigate and canTakeaway for every item.
         */
        fun getFullyActionableTypes(): Array<String> = fullyActionableTypes

        /**
         * The Parcelable entry point; it delegates to the private constructor that reads the
         * parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Input> = object : Parcelable.Creator<Input> {
            override fun createFromParcel(source: Parcel): Input {
                return Input(source)
            }

            override fun newArray(size: Int): Array<Input?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null when the cursor is null or is not positioned on a row, such as before the
         * first row or after the last one.
         */
        @JvmStatic
        fun getInputTypeFromCursor(cursor: Cursor?): String? {
            var result: String? = null

            if (cursor != null && !cursor.isBeforeFirst && !cursor.isAfterLast) {
                result = cursor.getString(cursor.getColumnIndex(INPUT_TYPE))
            }

            return result
        }

        /**
         * Example: "Target" gives "Plan", "Tag" and "Topic" both give "Skill", null gives "Item",
         * and any other type is returned unchanged.
         */
        @JvmStatic
        fun getAnalyticsNameForInputType(inputType: String?): String? {
            return if (inputType == null) "Item" else when (inputType) {
                INPUT_TYPE_TARGET -> "Plan"
                INPUT_TYPE_GROUP_POST -> "Group Post"
                INPUT_TYPE_TAG, INPUT_TYPE_TOPIC -> "Skill"
                else -> inputType

            }

        }

        @JvmStatic
        fun getTitleFromCursor(cursor: Cursor?): String? {
            return if (cursor != null && !cursor.isBeforeFirst && !cursor.isAfterLast) {
                cursor.getString(cursor.getColumnIndex(TITLE))
            } else null

        }

        /**
         * Rebuilds an Input from the current row without moving the cursor; it returns null when
         * the cursor is null or not on a row. It reads back fewer columns than getContentValues
         * writes, so fields such as author, provider id, url and image, durations, comment count
         * and dateCompleted stay null here.
         */
        @JvmStatic
        fun buildFromCursor(cursor: Cursor?): Input? {
            var result: Input? = null

            if (cursor != null && !cursor.isBeforeFirst && !cursor.isAfterLast) {
                Input().apply {
                    inputId = cursor.getLong(cursor.getColumnIndex(INPUT_ID))
                    // getLong and getInt return 0 for SQL NULL, so the nullable ids are read only
                    // when the column is non-null, which keeps them null.
                    if (!cursor.isNull(cursor.getColumnIndex(USER_INPUT_ID))) {
                        userInputId = cursor.getLong(cursor.getColumnIndex(USER_INPUT_ID))
                    }
                    inputType = cursor.getString(cursor.getColumnIndex(INPUT_TYPE))
                    source = cursor.getString(cursor.getColumnIndex(SOURCE))
                    url = cursor.getString(cursor.getColumnIndex(URL))
                    internalUrl = cursor.getString(cursor.getColumnIndex(INTERNAL_URL))
                    title = cursor.getString(cursor.getColumnIndex(TITLE))
                    imageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL))
                    hostname = cursor.getString(cursor.getColumnIndex(HOST_NAME))
                    summary = cursor.getString(cursor.getColumnIndex(SUMMARY))
                    dateCreated = cursor.getString(cursor.getColumnIndex(DATE_CREATED))
                    startDate = cursor.getString(cursor.getColumnIndex(START_DATE))
                    endDate = cursor.getString(cursor.getColumnIndex(END_DATE))
                    if (!cursor.isNull(cursor.getColumnIndex(QUEUE_ITEM_ID))) {
                        queueItemId = cursor.getLong(cursor.getColumnIndex(QUEUE_ITEM_ID))
                    }
                    // Flags are stored as 1 or 0, so a NULL or absent value reads back as false,
                    // not null.
                    isCompleted = cursor.getInt(cursor.getColumnIndex(IS_COMPLETED)) == 1
                    isQueued = cursor.getInt(cursor.getColumnIndex(IS_QUEUED)) == 1
                    isEnrolled = cursor.getInt(cursor.getColumnIndex(IS_ENROLLED)) == 1
                    isFollowing = cursor.getInt(cursor.getColumnIndex(IS_FOLLOWING)) == 1
                    isRequiredInContext = cursor.getInt(cursor.getColumnIndex(IS_REQUIRED_IN_CONTEXT)) == 1
                    isExternalCompletionOnly = cursor.getInt(cursor.getColumnIndex(IS_EXTERNAL_COMPLETION_ONLY)) == 1
                    isAuthor = cursor.getInt(cursor.getColumnIndex(IS_AUTHOR)) == 1
                    isFocused = cursor.getInt(cursor.getColumnIndex(IS_FOCUSED)) == 1
                    if (!cursor.isNull(cursor.getColumnIndex(USER_SUGGESTION_ID))) {
                        userSuggestionId = cursor.getInt(cursor.getColumnIndex(USER_SUGGESTION_ID))
                    }
                    // Gson returns null for a null JSON string, so a NULL column gives null
                    // comments and, below, a null suggestionDetail without an isNull check.
                    comments = Gson().fromJson(cursor.getString(cursor.getColumnIndex(COMMENT_JSON)), Array<Comments>::class.java)
                    dateRange = cursor.getString(cursor.getColumnIndex(DATE_RANGE))
                    recommendationType = cursor.getString(cursor.getColumnIndex(RECOMMENDATION_TYPE))
                    if (!cursor.isNull(cursor.getColumnIndex(ORGANIZATION_ID))) {
                        organizationId = cursor.getInt(cursor.getColumnIndex(ORGANIZATION_ID))
                    }
                    dateDue = cursor.getString(cursor.getColumnIndex(DATE_DUE))
                    creatorUserProfileId = cursor.getString(cursor.getColumnIndex(CREATOR_USER_PROFILE_ID))
                    durationDisplay = cursor.getString(cursor.getColumnIndex(DURATION_DISPLAY))
                    providerName = cursor.getString(cursor.getColumnIndex(PROVIDER_NAME))
                    suggestionDetail = Gson().fromJson(cursor.getString(cursor.getColumnIndex(SUGGESTION_DETAIL)), SuggestionDetail::class.java)
                    if (!cursor.isNull(cursor.getColumnIndex(RATING))) {
                        rating = Gson().fromJson(cursor.getString(cursor.getColumnIndex(RATING)), Rating::class.java)
                    }
                    if (!cursor.isNull(cursor.getColumnIndex(RATINGS))) {
                        // The ratings column holds a RatingsWrapper, as written by
                        // getContentValues, and the list is taken out of it.
                        ratings = Gson().fromJson(cursor.getString(cursor.getColumnIndex(RATINGS)), RatingsWrapper::class.java).ratings
                    }
                    comment = cursor.getString(cursor.getColumnIndex(COMMENT))
                    reasonForDisplay = cursor.getString(cursor.getColumnIndex(REASON_FOR_DISPLAY))
                    node = cursor.getString(cursor.getColumnIndex(NODE))

                    if (!cursor.isNull(cursor.getColumnIndex(REFERENCE))) {
                        reference = Gson().fromJson(cursor.getString(cursor.getColumnIndex(REFERENCE)), Resource::class.java)
                    }

                    result = this
                }
            }

            return result
        }

        /**
         * Builds the item from the reference's nested Reference and then adds the reference's
         * UserSuggestionId on top.
         */
        fun from(reference: Reference): Input {
            return from(reference.Reference)
                    .apply {
                        userSuggestionId = reference.UserSuggestionId
                    }
        }

        /**
         * The id is the negated resource id, so placeholders built from different resources get
         * different ids for the diff callback. A button and a header from the same resource would
         * share one id.
         */
        fun buttonFrom(resource: Int): Input {
            return Input().apply {
                inputId = -resource.toLong()
                inputType = Input.INPUT_TYPE_BUTTON
                title = TelvodorApplication.get().getString(resource)
            }
        }

        /**
         * All group post boxes share the id -1.
         */
        fun groupPostBoxFrom(): Input {
            return Input().apply {
                inputId = -1L
                inputType = Input.INPUT_TYPE_GROUP_POST_BOX
            }
        }

        fun headerFrom(resource: Int): Input {
            return Input().apply {
                inputId = -resource.toLong()
                inputType = Input.INPUT_TYPE_HEADER
                title = TelvodorApplication.get().getString(resource)
            }
        }

        /**
         * Returns a blank Input when the notification or its parameters are null; otherwise only
         * id, type, title and url are copied.
         */
        @JvmStatic
        fun from(input: Notification?): Input {
            var result = Input()

            if (input != null && input.parameters != null) {
                result.apply {
                    inputId = input.parameters!!.inputId
                    inputType = input.parameters!!.inputType
                    title = input.parameters!!.title
                    url = input.parameters!!.inputUrl
                }
            }

            return result
        }

        /**
         * Creates an `Input` from a resource and stores the node and the step's requirement on it.
         *
         * @param input the input to be transformed
         * @param node  the node to store on the input object
         * @param step  the pathway step the resource is located on
         * @return    the transformed input
         */
        fun from(input: Resource?, node: String? = null, step: Pathway.Step? = null): Input {
            return (if (input == null) Input() else from(input)).apply {
                // With no step, the item counts as required in context; with a step, it takes the
                // step's IsRequired flag.
                isRequiredInContext = step == null || step.IsRequired
                this.node = node
            }
        }

        /**
         * Creates an `Input` from a resource.
         *
         * @param resource the input to be transformed
         * @return    the transformed input
         */
        fun from(resource: Resource?): Input {
            if (resource == null) return Input()
            // Summary falls back to Description, and each run of whitespace becomes a single
            // space. Example: "One\n\n  two" becomes "One two".
            var summary = resource.Summary ?: resource.Description
            summary = summary?.replace("""\s+""".toRegex(), " ")
            return Input().apply {
                inputType = resource.ResourceType
                inputId = resource.ResourceId
                title = resource.Title
                this.summary = summary
                url = resource.Url
                internalUrl = resource.InternalUrl
                imageUrl = resource.ImageUrl
                isCompleted = resource.IsCompleted
                isQueued = resource.IsQueued
                isEnrolled = resource.IsEnrolled
                // A resource counts as followed when IsFollowing is set or its
                // ApplicationStatusAsEnum is 2, the same status value the Opportunity factory
                // uses.
                isFollowing = resource.IsFollowing || resource.ApplicationStatusAsEnum == 2
                isExternalCompletionOnly = resource.ExternalCompletionOnly
                durationDisplay = resource.DurationDisplay
                queueItemId = resource.QueueItemId
                rating = resource.Rating
                ratings = resource.Ratings

                // The whole resource is kept as reference, and getContentValues stores it as JSON
                // in the reference column.
                reference = resource
            }
        }

        /**
         * Creates an `Input` from the mobile pathway response.
         *
         * @param pathway the pathway to be transformed
         * @return    the transformed input
         */
        fun from(pathway: PathwayResponse): Input {
            return Input().apply {
                inputType = Input.INPUT_TYPE_PATHWAY
                inputId = pathway.Id
                title = pathway.Title
                imageUrl = pathway.ImageUrl
                isQueued = pathway.IsQueued
                isEnrolled = pathway.IsEnrolled
                // The current user is an author when their UserProfileKey is among the pathway's
                // author keys. With no current user, 0L is looked up instead.
                isAuthor = pathway.AuthorProfileKeys.contains(TelvodorApplication.getCurrentUser()?.UserProfileKey
                        ?: 0L)
                summary = pathway.Description
                // The url is built from the organization host and the pathway id, so canNavigate
                // and the hostname getter have a url to work with.
                url = "${AuthSession.orgHost}/paths?path=all&id=${pathway.Id}"
            }

        }

        /** Creates an `Input` from a loaded pathway, as a card of it would carry it. */
        fun from(pathway: Pathway): Input {
            return Input().apply {
                inputType = Input.INPUT_TYPE_PATHWAY
                inputId = pathway.id
                title = pathway.title
                imageUrl = pathway.imageUrl
                isQueued = pathway.Queued
                isEnrolled = pathway.isEnrolled()
                isAuthor = pathway.isAuthor(TelvodorApplication.getCurrentUser()?.UserProfileKey ?: 0L)
                summary = pathway.summary
                url = "${AuthSession.orgHost}/paths?path=all&id=${pathway.id}"
            }
        }

        /**
         * Only id, name, description and following state are copied; the target gets no url.
         */
        fun from(target: Target): Input {
            return Input().apply {
                inputType = Input.INPUT_TYPE_TARGET
                inputId = target.targetId
                title = target.name
                summary = target.description
                isFollowing = target.IsFollowing
            }
        }

        /**
         * Following state comes from ApplicationStatusAsEnum being 2, as in the Resource factory.
         */
        fun from(opportunity: Opportunity): Input {
            return Input().apply {
                inputType = Input.INPUT_TYPE_OPPORTUNITY
                inputId = opportunity.opportunityId
                title = opportunity.title
                summary = opportunity.description
                isFollowing = opportunity.ApplicationStatusAsEnum == 2
                // A Resource is built from the opportunity so its type, tags, location and status
                // are kept in reference and stored with the row.
                reference = Resource(Input.INPUT_TYPE_OPPORTUNITY, opportunity.OpportunityId, Title = opportunity.Title, Summary = opportunity.Description, Type = opportunity.Type, Tags = FubarTags(opportunity.Tags), LocationName = opportunity.LocationName, ApplicationStatusAsEnum = opportunity.ApplicationStatusAsEnum)
            }
        }

        fun from(skill: Skill): Input {
            return Input().apply {
                inputType = Input.INPUT_TYPE_TAG
                // Skills are typed as Tag, which getAnalyticsNameForInputType reports as "Skill".
                // The id prefers ResourceId and falls back to Id, and url and internalUrl both
                // take the skill's InternalUrl.
                inputId = skill.ResourceId ?: skill.Id
                title = skill.displayName
                url = skill.InternalUrl
                internalUrl = skill.InternalUrl
                rating = skill.Rating
                ratings = skill.Ratings
                isFocused = skill.IsFocused
                isFollowing = skill.IsFollowing
            }
        }

        fun from(inputId: Long, inputType: String): Input {
            return Input().apply {
                this.inputType = inputType
                this.inputId = inputId
            }
        }

        /**
         * Starts from the activity's Reference and fills id and type only where the reference left
         * them null. Example: Type "Member" and Action "Added" give "MemberAdded", which
         * isGroupFeedUpdate accepts.
         */
        fun from(activityItem: GroupActivity): Input {
            return from(activityItem.Reference).apply {
                this.inputId = this.inputId ?: activityItem.ActivityId
                this.inputType = this.inputType ?: "${activityItem.Type}${activityItem.Action}"
                comment = activityItem.Details.Comment
            }
        }
    }

    /**
     * [DiffUtil.Callback] for lists of inputs that carry one extra item at position 0
     */
    class InputDiffCallback constructor(
        internal var mOldInputs: List<Input>?,
        internal var mNewInputs: List<Input>?
    ) : DiffUtil.Callback() {
        /**
         * Each non-null list is reported one longer than its input count for the extra row at
         * position 0. Example: two inputs give a size of 3, and positions 1 and 2 map to indices 0
         * and 1. A null list reports 0.
         */
        override fun getOldListSize(): Int {
            return if (mOldInputs == null) 0 else mOldInputs!!.size + 1
        }

        override fun getNewListSize(): Int {
            return if (mNewInputs == null) 0 else mNewInputs!!.size + 1
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // List sizes include one extra item at position 0, so inputs start at position 1
            if (oldItemPosition == 0) {
                return newItemPosition == 0
            } else if (newItemPosition == 0) {
                return false
            }

            // Items are matched only by inputId, so two entries whose ids are both null also count
            // as the same item.
            val oldId = mOldInputs!![oldItemPosition - 1].inputId
            val newId = mNewInputs!![newItemPosition - 1].inputId

            return oldId == newId
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // The extra row at position 0 matches only itself here as well; an input row compared
            // with the new list's extra row reports equal contents.
            if (oldItemPosition == 0) {
                return newItemPosition == 0
            } else if (newItemPosition == 0) {
                return true
            }

            val oldInput = mOldInputs!![oldItemPosition - 1]
            val newInput = mNewInputs!![newItemPosition - 1]

            // Only the five state flags are compared, with null treated as false; a change to the
            // title, image or summary alone does not make the row rebind.
            return (oldInput.isCompleted ?: false) == (newInput.isCompleted ?: false)
                    && (oldInput.isQueued ?: false) == (newInput.isQueued ?: false)
                    && (oldInput.isEnrolled ?: false) == (newInput.isEnrolled ?: false)
                    && (oldInput.isFollowing ?: false) == (newInput.isFollowing ?: false)

                    && oldInput.isAuthor == (newInput.isAuthor)
        }
    }
}
