/*
 * Stores browse search results in the local database and keeps the browse screen's state in a
 * Parcelable. Each user_input row links an input or user to a Browse feed type with an ordering,
 * and the matching input or user row is written beside it. In saveInputSearchResults, savePathways
 * and saveUsers, an offset i of 0 first deletes the old rows of a feed type, while a non-zero
 * offset adds rows whose ordering continues from it. Those three methods open a transaction, mark
 * it successful only after every write and end it in finally; groups and targets are handed to
 * their repositories.
 */
package app.feed2

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.Input
import com.telvodor.android.model.UserInput
import com.telvodor.android.model.network.GroupSearchResponse
import com.telvodor.android.model.network.InputSearchResponse
import com.telvodor.android.model.network.PathwayResponse
import com.telvodor.android.model.network.PathwaySearchResponse
import com.telvodor.android.model.network.TargetSearchResponse
import com.telvodor.android.model.network.UserListResponse
import storage.Database

object FeedStore {
    interface FeedCallback {
        fun onResult(result: Boolean)
    }

    class FeedPreferences : Parcelable {
        // The search result counts per section and whether each section has more results, as
        // set by Function7Impl and shown by BrowseFragment.
        @JvmField var viewCount = 0
        /**
         * None of the fields from viewCount to highlighted is written to the parcel, so a restored
         * instance has them at their initial values.
         */
        @JvmField var sortIndex = 0
        @JvmField var ratingCount = 0
        @JvmField var likeCount = 0
        @JvmField var shareCount = 0
        @JvmField var bookmarkCount = 0
        @JvmField var completionCount = 0
        @JvmField var durationMinutes = 0
        @JvmField var progressPercent = 0
        @JvmField var position = 0
        @JvmField var commentCount = 0
        @JvmField var version = 0
        @JvmField var title = ""
        @JvmField var subtitle = ""
        @JvmField var pinned = false
        @JvmField var hidden = false
        @JvmField var locked = false
        @JvmField var archived = false
        @JvmField var trashed = false
        @JvmField var muted = false
        @JvmField var starred = false
        @JvmField var visible = false
        @JvmField var selected = false
        @JvmField var highlighted = false
        // Which filter rows the filter screen shows, one flag per content type.
        @JvmField var showHeader = false
        @JvmField var showFooter = false
        @JvmField var showBadge = false
        @JvmField var showDescription = false
        @JvmField var showTags = false
        @JvmField var showAuthor = false
        @JvmField var showDate = false
        @JvmField var showRating = false
        @JvmField var showPrice = false
        @JvmField var showLink = false
        @JvmField var showThumbnail = false
        @JvmField var showIcon = false
        @JvmField var expanded = false
        var hasMoreArticles = false
        var hasMoreBooks = false
        var hasMoreVideos = false
        var hasMoreCourses = false
        var hasMorePodcasts = false
        var hasMoreEvents = false
        var hasMoreAssessments = false
        var hasMorePathways = false
        var hasMoreFeaturedPathways = false
        var hasMoreGroups = false
        var hasMoreUsers = false
        var hasMoreTargets = false
        var articleCount = 0
        var bookCount = 0
        var videoCount = 0
        var courseCount = 0
        var podcastCount = 0
        var eventCount = 0
        var assessmentCount = 0
        var pathwayCount = 0
        var groupCount = 0
        var userCount = 0
        var targetCount = 0
        var searchTerm = ""
        var filterTerm = ""
        var selectedTab = 0

        // Not written to the parcel
        var loadingArticles = false
        var loadingBooks = false
        var loadingVideos = false
        var loadingCourses = false
        var loadingPodcasts = false
        var loadingEvents = false
        var loadingAssessments = false
        var loadingPathways = false
        var loadingGroups = false
        var loadingUsers = false
        /**
         * Unlike the loading flags above, hasSearched is parcelled, between hasMoreTargets and
         * showHeader.
         */
        var hasSearched = false

        /**
         * Reads values in exactly the order writeToParcel writes them: 11 counts, two strings,
         * selectedTab, then 26 ints used as booleans. Adding or moving a field means changing both
         * methods the same way, or every later value lands in the wrong field.
         */
        protected constructor(parcel: Parcel) {
            articleCount = parcel.readInt()
            bookCount = parcel.readInt()
            videoCount = parcel.readInt()
            courseCount = parcel.readInt()
            podcastCount = parcel.readInt()
            eventCount = parcel.readInt()
            assessmentCount = parcel.readInt()
            pathwayCount = parcel.readInt()
            groupCount = parcel.readInt()
            userCount = parcel.readInt()
            targetCount = parcel.readInt()
            // A null string read back becomes an empty string so these non-null fields stay
            // non-null.
            searchTerm = parcel.readString() ?: ""
            filterTerm = parcel.readString() ?: ""
            selectedTab = parcel.readInt()
            // Booleans travel as ints: only 1 reads as true, any other value reads as false.
            hasMoreArticles = parcel.readInt() == 1
            hasMoreBooks = parcel.readInt() == 1
            hasMoreVideos = parcel.readInt() == 1
            hasMoreCourses = parcel.readInt() == 1
            hasMorePodcasts = parcel.readInt() == 1
            hasMoreEvents = parcel.readInt() == 1
            hasMoreAssessments = parcel.readInt() == 1
            hasMorePathways = parcel.readInt() == 1
            hasMoreFeaturedPathways = parcel.readInt() == 1
            hasMoreGroups = parcel.readInt() == 1
            hasMoreUsers = parcel.readInt() == 1
            hasMoreTargets = parcel.readInt() == 1
            hasSearched = parcel.readInt() == 1
            showHeader = parcel.readInt() == 1
            showFooter = parcel.readInt() == 1
            showBadge = parcel.readInt() == 1
            showDescription = parcel.readInt() == 1
            showTags = parcel.readInt() == 1
            showAuthor = parcel.readInt() == 1
            showDate = parcel.readInt() == 1
            showRating = parcel.readInt() == 1
            showPrice = parcel.readInt() == 1
            showLink = parcel.readInt() == 1
            showThumbnail = parcel.readInt() == 1
            showIcon = parcel.readInt() == 1
            expanded = parcel.readInt() == 1
        }

        constructor()

        override fun writeToParcel(
            parcel: Parcel,
            i: Int
        ) {
            parcel.writeInt(articleCount)
            parcel.writeInt(bookCount)
            parcel.writeInt(videoCount)
            parcel.writeInt(courseCount)
            parcel.writeInt(podcastCount)
            parcel.writeInt(eventCount)
            parcel.writeInt(assessmentCount)
            parcel.writeInt(pathwayCount)
            parcel.writeInt(groupCount)
            parcel.writeInt(userCount)
            parcel.writeInt(targetCount)
            parcel.writeString(searchTerm)
            parcel.writeString(filterTerm)
            parcel.writeInt(selectedTab)
            parcel.writeInt(if (hasMoreArticles) 1 else 0)
            parcel.writeInt(if (hasMoreBooks) 1 else 0)
            parcel.writeInt(if (hasMoreVideos) 1 else 0)
            parcel.writeInt(if (hasMoreCourses) 1 else 0)
            parcel.writeInt(if (hasMorePodcasts) 1 else 0)
            parcel.writeInt(if (hasMoreEvents) 1 else 0)
            parcel.writeInt(if (hasMoreAssessments) 1 else 0)
            parcel.writeInt(if (hasMorePathways) 1 else 0)
            parcel.writeInt(if (hasMoreFeaturedPathways) 1 else 0)
            parcel.writeInt(if (hasMoreGroups) 1 else 0)
            parcel.writeInt(if (hasMoreUsers) 1 else 0)
            parcel.writeInt(if (hasMoreTargets) 1 else 0)
            parcel.writeInt(if (hasSearched) 1 else 0)
            parcel.writeInt(if (showHeader) 1 else 0)
            parcel.writeInt(if (showFooter) 1 else 0)
            parcel.writeInt(if (showBadge) 1 else 0)
            parcel.writeInt(if (showDescription) 1 else 0)
            parcel.writeInt(if (showTags) 1 else 0)
            parcel.writeInt(if (showAuthor) 1 else 0)
            parcel.writeInt(if (showDate) 1 else 0)
            parcel.writeInt(if (showRating) 1 else 0)
            parcel.writeInt(if (showPrice) 1 else 0)
            parcel.writeInt(if (showLink) 1 else 0)
            parcel.writeInt(if (showThumbnail) 1 else 0)
            parcel.writeInt(if (showIcon) 1 else 0)
            parcel.writeInt(if (expanded) 1 else 0)
        }

        /**
         * 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FeedPreferences?> = object : Parcelable.Creator<FeedPreferences?> {
                override fun createFromParcel(parcel: Parcel): FeedPreferences? {
                    return FeedPreferences(parcel)
                }

                override fun newArray(i: Int): Array<FeedPreferences?> {
                    return arrayOfNulls(i)
                }
            }
        }
    }

    /**
     * Writes one user_input row and one input row per pathway, with ordering i plus the pathway's
     * index: with i = 20 the third pathway gets ordering 22. Opens no transaction of its own;
     * savePathways calls it inside one. A null inputId throws at the !! before that pathway is
     * written, after earlier pathways were already inserted.
     */
    @JvmStatic
    fun savePathwayInputs(
        i: Int,
        database: Database,
        pathwayResponseArr: Array<PathwayResponse>,
        s: String
    ) {
        if (pathwayResponseArr.isNotEmpty()) {
            for (i2 in pathwayResponseArr.indices) {
                val pathwayResponse = pathwayResponseArr[i2]
                val input = Input.from(pathwayResponse)
                val userInput = UserInput()
                userInput.inputId = input.inputId!!
                userInput.ordering = i + i2
                userInput.feedType = s
                // Collapses every run of whitespace, newlines included, to a single space; null or
                // empty summaries are left alone.
                if (!TextUtils.isEmpty(input.summary)) {
                    input.summary = input.summary?.replace(Regex("\\s+"), " ")
                }
                database.insert("user_input", userInput.contentValues, 5)
                database.insert("input", input.getContentValues(), 5)
            }
        }
    }

    /**
     * Returns totalCount of the first response whose inputType equals s, or 0 for a null array or
     * no match. A null element reached before the match throws at !!, and a null s matches an
     * element whose inputType is null.
     */
    fun countForType(
        inputResponseArr: Array<InputSearchResponse?>?,
        s: String?
    ): Int {
        inputResponseArr ?: return 0

        val inputSearchResponse = inputResponseArr.find { it!!.inputType == s }
        return inputSearchResponse?.totalCount ?: 0


    }

    /**
     * Same lookup as countForType, but yields hasMoreItems, and false when nothing matches.
     */
    fun hasMoreForType(
        inputResponseArr: Array<InputSearchResponse?>?,
        s: String?
    ): Boolean {
        if (inputResponseArr == null) {
            return false
        }
        for (inputResponse in inputResponseArr) {
            if (inputResponse!!.inputType == s) {
                return inputResponse.hasMoreItems
            }
        }
        return false
    }

    /**
     * With z true counts the featured pathways, treating a null Featured as 0; otherwise counts
     * Paths.
     */
    fun countPathways(
        pathwaySearchResponse: PathwaySearchResponse?,
        z: Boolean
    ): Int {
        if (pathwaySearchResponse == null) {
            return 0
        }
        if (z) {
            return pathwaySearchResponse.Featured?.size ?: 0
        }
        return pathwaySearchResponse.Paths.size
    }

    fun saveGroups(
        groupSearchResponse: GroupSearchResponse?,
        i: Int
    ) {
        // A null response or null Groups returns before GroupRepository is called.
        GroupRepository.saveGroups(groupSearchResponse?.Groups ?: return, "Browse", i, null)
    }

    /**
     * Writes each response's learning items under the feed type Browse- followed by its inputType.
     * When i is 0, old rows of each feed type present are deleted just before its items are
     * written, so a first page replaces and a later page adds.
     */
    fun saveInputSearchResults(
        inputResponseArr: Array<InputSearchResponse?>?,
        i: Int
    ) {
        val database = TelvodorApplication.getDatabase()
        val transaction = database.newTransaction() as Database.Transaction
        try {
            if (inputResponseArr != null) {
                for (inputResponse in inputResponseArr) {
                    // A null inputType or learningItems returns from the whole method, not just
                    // this response: later responses are skipped and markSuccessful is not
                    // reached, while finally still ends the transaction.
                    val str = inputResponse!!.inputType ?: return
                    var i2: Int
                    val learningItems = inputResponse.learningItems ?: return
                    val str2 = "Browse-$str"

                    if (i == 0) {
                        database.delete("user_input", "FeedType=?", str2)
                    }
                    i2 = 0
                    // i2 advances for skipped items too, so ordering keeps each item's position:
                    // with i = 10 and items valid, missing feedItem, valid, the rows get orderings
                    // 10 and 12.
                    for (learningItem in learningItems) {
                        val input = learningItem.feedItem
                        if (input == null || input.inputId == null) {
                            i2++
                            continue
                        }
                        val userInput = UserInput()
                        userInput.inputId = input.inputId!!
                        userInput.ordering = i + i2
                        userInput.feedType = str2
                        // Same whitespace collapsing as in savePathwayInputs.
                        if (!TextUtils.isEmpty(input.summary)) {
                            input.summary = input.summary?.replace(Regex("\\s+"), " ")
                        }
                        // An input carrying a queueItemId is stored as queued.
                        if (input.queueItemId != null) {
                            input.isQueued = true
                        }
                        database.insert("user_input", userInput.contentValues, 5)
                        database.insert("input", input.getContentValues(), 5)
                        i2++
                    }
                }
            }
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }

    /**
     * Path rows are cleared only when i is 0, but featured rows on every call, so featured
     * pathways are replaced each time while paths accumulate across pages; both lists get
     * orderings starting at i.
     */
    fun savePathways(
        pathwaySearchResponse: PathwaySearchResponse?,
        i: Int
    ) {
        val database = TelvodorApplication.getDatabase()
        val transaction = database.newTransaction() as Database.Transaction
        try {
            val str = "Browse-Pathway"
            val str2 = str + "-Featured"
            if (i == 0) {
                database.delete("user_input", "FeedType=?", str)
            }
            database.delete("user_input", "FeedType=?", str2)
            // A null response inserts nothing, yet the deletes above already ran, so featured
            // rows, and path rows when i is 0, are left empty.
            savePathwayInputs(i, database, pathwaySearchResponse?.Paths ?: arrayOf(), str)
            savePathwayInputs(i, database, pathwaySearchResponse?.Featured ?: arrayOf(), str2)
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }

    fun saveUsers(
        userListResponse: UserListResponse,
        i: Int
    ) {
        // Returns before any transaction is opened when no user is signed in.
        val currentUser = UserRepository.getCurrentUser() ?: return
        val database = TelvodorApplication.getDatabase()
        val transaction = database.newTransaction() as Database.Transaction
        try {
            if (i == 0) {
                database.delete("user_input", "FeedType=?", "Browse-User")
            }
            // A null Items returns inside try, so markSuccessful is skipped and finally ends the
            // transaction.
            val items = userListResponse.Items ?: return
            // Starts at index i of Items, not 0, and the ordering is that index: with i = 20 and
            // 25 items, items 20 to 24 get orderings 20 to 24, and nothing is stored when Items
            // has 20 or fewer entries.
            for (i2 in 0 + i until items.size) {
                val userProfile = items[i2].userProfile ?: continue
                userProfile.setUserFollows(items[i2].userFollowing)
                // The signed-in user's own profile is always marked as followable.
                userProfile.setViewersCanFollow(items[i2].viewersCanFollow || userProfile.UserProfileId == currentUser.UserProfileId)
                val userInput = UserInput()
                userInput.userProfileKey = userProfile.UserProfileKey
                userInput.ordering = i2
                userInput.feedType = "Browse-User"
                database.insert("user_input", userInput.contentValues, 5)
                database.insert("user", userProfile.contentValues, 4)
                // The update by UserProfileId writes the same values onto any existing row with
                // that id, whatever the insert did.
                database.update("user", userProfile.contentValues, "UserProfileId=?", userProfile.UserProfileId)
            }
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }

    fun saveTargets(
        targetSearchResponse: TargetSearchResponse?,
        i: Int
    ) {
        // A null response or null Results skips the save.
        val list = targetSearchResponse?.Results ?: return
        TargetRepository.saveTargets(list, "Browse-Target", i)
    }
}
