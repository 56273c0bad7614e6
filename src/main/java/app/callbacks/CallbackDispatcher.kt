/*
 * Serves as an RxJava 2 Consumer, an RxJava 1 Action1 and a Retrofit response-body Converter for
 * many screens, with behaviour chosen by an integer kind. Each public constructor fixes that kind
 * from the type of the target it wraps. Query results from storage.Database arrive through accept,
 * where most kinds run the query and either feed the cursor to a RecyclerView adapter or build one
 * object from its first row. The list kinds then keep the new cursor on the target after closing
 * the previous one. Preference values, network responses, errors and tag items arrive through
 * call, and accept forwards kinds 3, 10, 13 and 19 there; convert expects the wrapped target to be
 * a converter.
 */
package app.callbacks

import app.callbacks.InputItemsAdapter
import app.browse.adapters.TargetAdapter
import app.browse.adapters.FeedAdapter
import app.browse.adapters.GridSpacingItemDecoration
import app.browse.adapters.HeaderItemDecoration
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed2.UserRepository
import com.telvodor.android.CursorAdapter
import com.telvodor.android.R
import com.telvodor.android.activities.AddSkillsActivity
import com.telvodor.android.activities.MainActivity
import com.telvodor.android.activities.PathwayAuthoringActivity
import com.telvodor.android.activities.ProfileSettingsActivity
import com.telvodor.android.activities.RecommendMessageActivity
import com.telvodor.android.activities.SkillsActivity
import com.telvodor.android.activities.TakeawaysActivity
import com.telvodor.android.activities.TargetTagSelectionActivity
import com.telvodor.android.activities.TasksActivity
import com.telvodor.android.activities.TopicTagSelectionActivity
import com.telvodor.android.activities.UploadVideoActivity
import com.telvodor.android.model.Input
import com.telvodor.android.model.Selectable
import com.telvodor.android.model.SelectableTitle
import com.telvodor.android.model.User
import com.telvodor.android.model.network.SkillsResponse
import com.telvodor.android.views.MainTabLayout
import com.telvodor.android.views.TagCloud
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import app.feed.BrowseFragment
import app.feed.FollowersFragment
import app.feed.NotificationsFragment
import app.feed.ProfileTargetsFragment
import app.feed.SkillRatingSheet
import app.feed.UserChangeCallback
import app.feed.UserProfileFragment
import io.reactivex.functions.Consumer
import java.io.IOException
import okhttp3.ResponseBody
import org.apache.commons.lang3.text.WordUtils
import retrofit2.Converter
import retrofit2.Response
import rx.functions.Action1
import timber.log.Timber

/** Single callback object whose behaviour is chosen by [type] for the wrapped [target]. */
class CallbackDispatcher<T> private constructor(val type: Int, val target: Any) :
    Consumer<T>, Action1<T>, Converter<ResponseBody, Any?> {

    /**
     * Each constructor pairs one target type with a fixed kind number, and these numbers are the
     * keys that accept and call switch on, so a renumbered constructor must move with its branch.
     * For example, a MainActivity target gets kind 1, which accept handles by loading the avatar
     * tab.
     */
    constructor(mTarget: AddSkillsActivity) : this(0, mTarget)
    constructor(mTarget: MainActivity) : this(1, mTarget)
    constructor(mTarget: PathwayAuthoringActivity) : this(3, mTarget)
    constructor(mTarget: ProfileSettingsActivity) : this(5, mTarget)
    constructor(mTarget: RecommendMessageActivity) : this(6, mTarget)
    constructor(mTarget: SkillsActivity) : this(7, mTarget)
    constructor(mTarget: TakeawaysActivity) : this(8, mTarget)
    constructor(mTarget: TargetTagSelectionActivity) : this(9, mTarget)
    constructor(mTarget: TasksActivity) : this(10, mTarget)
    constructor(mTarget: TopicTagSelectionActivity) : this(11, mTarget)
    constructor(mTarget: UploadVideoActivity) : this(12, mTarget)
    constructor(mTarget: TagCloud<*>) : this(25, mTarget)
    /**
     * A Long target gets kind 24, and call uses it as the identifier in the logged pathway save
     * error.
     */
    constructor(mTarget: Long) : this(24, mTarget)
    /**
     * Kind 2 wraps the adapter whose holders accept registers inputs with.
     */
    constructor(mTarget: AbstractPathwayAdapter) : this(2, mTarget)
    constructor(mTarget: InputItemsAdapter) : this(13, mTarget)
    constructor(mTarget: FollowersFragment) : this(17, mTarget)
    constructor(mTarget: NotificationsFragment) : this(19, mTarget)
    constructor(mTarget: ProfileTargetsFragment) : this(21, mTarget)
    constructor(mTarget: BrowseFragment.BrowseItem) : this(16, mTarget)
    constructor(mTarget: SkillRatingSheet) : this(22, mTarget)
    constructor(mTarget: UserProfileFragment) : this(20, mTarget)
    /**
     * Kind 15 wraps another converter, which convert unwraps and delegates to.
     */
    constructor(mTarget: Converter<ResponseBody, *>) : this(15, mTarget)
    /**
     * Kind 23 wraps the database that call writes a queued Input into.
     */
    constructor(mTarget: storage.Database) : this(23, mTarget)

    /**
     * Returns null for a body whose declared length is exactly zero, so an empty response never
     * reaches the wrapped converter; a length of -1, which OkHttp reports when the length is
     * unknown, still goes to the delegate.
     */
    @Throws(IOException::class)
    override fun convert(from: ResponseBody): Any? {
        @Suppress("UNCHECKED_CAST")
        val mTarget = target as Converter<ResponseBody, *>
        return if (from.contentLength() == 0L) null else mTarget.convert(from)
    }

    /**
     * Every branch casts target and result to the types its kind expects, so a dispatcher fed a
     * result of another type fails with ClassCastException at the cast.
     */
    override fun accept(result: T) {
        when (type) {
            // The preference stream of NotificationsFragment (RxJava 2) is handled by the same kind as call().
            19 -> call(result)
            // So are the preference streams of PathwayAuthoringActivity (authorPathways), TasksActivity (managePathways)
            // and InputItemsAdapter (canComment).
            3, 10, 13 -> call(result)
            // Kind 0 refreshes the skill search list: the query runs here, on the calling thread,
            // and its cursor either replaces the one in an attached CursorAdapter or seeds a new
            // grid adapter.
            0 -> {
                val activity = target as AddSkillsActivity
                val queryResult = result as storage.Database.Query
                val cursor = queryResult.run()
                when (val adapter = activity.findViewById<RecyclerView>(R.id.skill_list_search_results).adapter) {
                    is CursorAdapter<*> -> adapter.swapCursor(cursor)
                    else ->
                        if (null != cursor && cursor.moveToFirst()) {
                            // This branch runs only when no CursorAdapter is attached yet. The
                            // first non-empty result builds a two-column grid. A null or empty
                            // result leaves the list unset, but the cursor is still kept below.
                            val newAdapter =
                                // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher.kt.txt (block 1).
                                FeedAdapter(cursor, activity, "SkillSearch", "", noPaging = true)
                            val gridLayoutManager = GridLayoutManager(activity, 2)
                            activity.findViewById<RecyclerView>(R.id.skill_list_search_results)
                                .addItemDecoration(GridSpacingItemDecoration())
                            activity.findViewById<RecyclerView>(R.id.skill_list_search_results).layoutManager =
                                gridLayoutManager
                            activity.findViewById<RecyclerView>(R.id.skill_list_search_results).adapter = newAdapter
                        }
                }
                // The previous cursor is closed only after the adapter has been switched to the
                // new one; the new cursor stays open and is owned by the activity until the next
                // result replaces it.
                if (activity.cursor != null && !activity.cursor!!.isClosed) {
                    activity.cursor!!.close()
                }
                activity.cursor = cursor
            }
            // Kind 1 updates the avatar tab from the first user row. The lifecycle check comes
            // before the query runs, so a finishing or destroyed activity opens no cursor; use
            // closes the cursor when the block ends.
            1 -> {
                val activity = target as MainActivity
                val queryResult = (result as storage.Database.Query)
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                queryResult.run().use {
                    if (it != null && it.moveToFirst()) {
                        val user = User.CREATOR.buildFromCursor(it)
                        if (user != null) {
                            val tabLayout = activity.findViewById<MainTabLayout>(R.id.main_tabs)
                            val avatarTab = tabLayout.avatarTab
                            if (avatarTab != null) {
                                // IsEngaged is nullable, and only an explicit true marks the
                                // learner as active, so both null and false give false.
                                avatarTab.activeLearner = user.IsEngaged == true
                                user.loadAvatarImage(avatarTab)
                            }
                        }
                    }
                }
            }
            // Kind 2 reads every row and hands each Input to the holder registered under its
            // inputId. Rows that fail to build, lack an id or have no registered holder are
            // skipped with continue rather than ending the loop.
            2 -> {
                val holder = target as AbstractPathwayAdapter
                val queryResult = (result as storage.Database.Query)
                queryResult.run().use {
                    if (it != null) {
                        while (it.moveToNext()) {
                            val input = Input.buildFromCursor(it) ?: continue
                            val inputId = input.inputId ?: continue
                            val holderToRegister =
                                holder.holdersByInputId[inputId] ?: continue
                            holderToRegister.registerInput(input)
                        }
                        it.close()
                    }
                }
            }
            // Kind 7 follows the same steps as kind 0 for the skills list. When it creates the
            // adapter, the grid also gets a span lookup built from that adapter and a header
            // decoration.
            7 -> {
                val activity = target as SkillsActivity
                val queryResult = (result as storage.Database.Query)
                val cursor = queryResult.run()
                when (val adapter = activity.findViewById<RecyclerView>(R.id.skills_list).adapter) {
                    is CursorAdapter<*> -> adapter.swapCursor(cursor)
                    else -> {
                        if (cursor != null && cursor.moveToFirst()) {
                            val newAdapter =
                                FeedAdapter(
                                    cursor,
                                    activity,
                                    "Skills",
                                    "",
                                    noPaging = true
                                )
                            val gridLayoutManager = GridLayoutManager(activity, 2)
                            gridLayoutManager.spanSizeLookup = SectionSpanSizeLookup(newAdapter)
                            activity.findViewById<RecyclerView>(R.id.skills_list).addItemDecoration(
                                HeaderItemDecoration()
                            )
                            activity.findViewById<RecyclerView>(R.id.skills_list).layoutManager = gridLayoutManager
                            activity.findViewById<RecyclerView>(R.id.skills_list).adapter = newAdapter
                        }
                    }
                }
                if (activity.cursor != null && !activity.cursor!!.isClosed) {
                    activity.cursor!!.close()
                }
                activity.cursor = cursor
            }
            // Kind 8 loads the takeaway Input from the first row, shares it with the reply input
            // when one exists, then rebuilds the rows; a null or empty cursor changes nothing.
            8 -> {
                val activity = target as TakeawaysActivity
                val queryResult = result as storage.Database.Query
                queryResult.run().use { cursor ->
                    cursor?.let {
                        if (it.moveToFirst()) {
                            val input = Input.buildFromCursor(it)
                            activity.input = input
                            activity.replyInput?.input = input
                            activity.rebuildRows()
                        }
                    }
                }
            }
            // Kind 16 only logs the rendering error, tagged with the section type; no view is
            // changed.
            16 -> {
                val section = target as BrowseFragment.BrowseItem
                val throwable = result as Throwable
                Timber.e(throwable, "Failed to render browse section: ${section.type}")
            }
            // Kind 17 fills the followers list. It returns before the query runs when the fragment
            // has no view or the list is missing, so a detached fragment opens no cursor.
            17 -> {
                val fragment = target as FollowersFragment
                val queryResult = result as storage.Database.Query
                val view = fragment.view ?: return
                val recyclerView = view.findViewById<RecyclerView>(R.id.user_list) ?: return
                val cursor = queryResult.run()
                // The cast accepts only a CursorAdapter or null. Any other adapter type throws
                // here.
                when (val adapter = recyclerView.adapter as CursorAdapter<*>?) {
                    null ->
                        if (cursor != null && cursor.moveToFirst()) {
                            recyclerView.adapter = fragment.Adapter(cursor)
                        }
                    else -> adapter.swapCursor(cursor)
                }
                // updateEmptyState runs after the adapter change so it sees the new data, whether
                // an adapter was created, swapped or left unset.
                fragment.updateEmptyState()
                // As in the other list kinds, the old cursor is closed only after the adapter
                // holds the new one, and the new one is kept for the next swap.
                if (fragment.fragment_user_list__cursor != null && !fragment.fragment_user_list__cursor!!.isClosed) {
                    fragment.fragment_user_list__cursor!!.close()
                }
                fragment.fragment_user_list__cursor = cursor
            }
            // Kind 20 binds the profile from the first user row. Each of the three null checks
            // returns before anything is assigned, so a user without a profile key or vanity URL
            // leaves the fragment unchanged.
            20 -> {
                val fragment = target as UserProfileFragment
                val queryResult = result as storage.Database.Query
                // While the private-profile screen is shown, the query result is dropped before
                // its cursor is opened.
                if (fragment.lockedShown) return
                queryResult.run().use { cursor ->
                    cursor?.let {
                        if (it.moveToFirst()) {
                            val user = User.CREATOR.buildFromCursor(it) ?: return
                            val userProfileKey = user.userProfileKey ?: return
                            val vanityUrl = user.vanityUrl ?: return
                            fragment.user = user
                            fragment.bindProfile()
                            // loadOnResume is cleared before the fetch starts, so only the first
                            // qualifying result starts a network refresh by vanity URL.
                            if (fragment.loadOnResume) {
                                fragment.loadOnResume = false
                                UserRepository.fetchUserByVanityUrl(
                                    vanityUrl,
                                    UserChangeCallback(fragment, userProfileKey, user)
                                )
                            }
                        }
                    }
                }
            }
            else -> {
                // The else branch handles the profile targets list of kind 21. A missing,
                // finishing or destroyed activity stops it before the query runs.
                val fragment = target as ProfileTargetsFragment
                val queryResult = result as storage.Database.Query
                val activity = fragment.activity
                if (activity == null || activity.isFinishing || activity.isDestroyed) return
                val cursor = queryResult.run()
                // These lookups use !!, so this branch needs the fragment view, the list and the
                // empty-state text to be present; a missing one throws NullPointerException.
                when (val adapter = fragment.view?.findViewById<RecyclerView>(R.id.profile_targets)!!.adapter) {
                    is CursorAdapter<*> -> adapter.swapCursor(cursor)
                    else ->
                        if (cursor != null && cursor.moveToFirst()) {
                            // With rows present, the list gets a linear layout, a spacing
                            // decoration and a TargetAdapter, and the empty-state text is hidden.
                            // With a null or empty cursor, the list is hidden and the text shown.
                            // When a CursorAdapter is already attached, only swapCursor runs and
                            // visibility stays as it was.
                            fragment.view?.findViewById<RecyclerView>(R.id.profile_targets)!!.layoutManager =
                                LinearLayoutManager(fragment.context)
                            fragment.view?.findViewById<RecyclerView>(R.id.profile_targets)!!
                                .addItemDecoration(ProfileTargetsFragment.ItemSpacingDecoration())
                            val targetsList = fragment.view?.findViewById<RecyclerView>(R.id.profile_targets)
                            val fragmentActivity = fragment.activity ?: return
                            targetsList!!.adapter = TargetAdapter(cursor, fragmentActivity, "", false)
                            fragment.view?.findViewById<RecyclerView>(R.id.profile_targets)!!.visibility =
                                View.VISIBLE
                            fragment.view?.findViewById<TextView>(R.id.empty_profile_targets)!!.visibility =
                                View.GONE
                        } else {
                            fragment.view?.findViewById<RecyclerView>(R.id.profile_targets)!!.visibility =
                                View.GONE
                            fragment.view?.findViewById<TextView>(R.id.empty_profile_targets)!!.visibility =
                                View.VISIBLE
                        }
                }
                if (fragment.targetsCursor != null && !fragment.targetsCursor!!.isClosed) {
                    fragment.targetsCursor!!.close()
                }
                fragment.targetsCursor = cursor
            }
        }
    }

    /**
     * Receives RxJava 1 emissions and the results that accept forwards. Most kinds store a boolean
     * preference, react to a Retrofit Response, or report an error.
     */
    override fun call(result: T) {
        when (type) {
            // Kind 3 stores the author-pathways preference. Because accept forwards here, the same
            // value works from either Rx version.
            3 -> {
                val activity = target as PathwayAuthoringActivity
                // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher.kt.txt (block 2).
                activity.authorPathwaysEnabled = result as Boolean
            }
            // Kind 5 ignores its result and rechecks the first-name field: the done button shows
            // only when the name has text other than whitespace, so "  " hides it and " ab " shows
            // it.
            5 -> {
                val activity = target as ProfileSettingsActivity
                val firstText = activity.findViewById<EditText>(R.id.profile_settings_first_name).text.toString()
                if (firstText.trim().isEmpty()) {
                    activity.findViewById<ImageView>(R.id.toolbar_done).visibility = View.GONE
                } else {
                    activity.findViewById<ImageView>(R.id.toolbar_done).visibility = View.VISIBLE
                }
            }
            // Kind 6 handles a failed send. sendInProgress is cleared before the lifecycle check,
            // so the flag resets even when the activity is closing and no dialog is shown.
            6 -> {
                val activity = target as RecommendMessageActivity
                val throwable = result as Throwable
                activity.sendInProgress = false
                Timber.w(throwable, "Error sending recommendation")
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                val msg = activity.getString(R.string.recommendations_send_error)
                AlertDialog.Builder(activity)
                    .setMessage(msg).setPositiveButton(android.R.string.ok, null).show()
            }
            9 -> {
                val activity = target as TargetTagSelectionActivity
                // Kind 9 turns the response body into tags for the activity, after checking that
                // the activity is not closing.
                val response = result as Response<*>
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                // Titles are applied only when the response is successful and the body is present.
                if (response.isSuccessful) {
                    // The list cast does not check element types; each element is cast in map
                    // instead, so an element that is not Selectable throws there.
                    @Suppress("UNCHECKED_CAST")
                    (response.body() as List<SelectableTitle>?)?.let { titles ->
                        activity.showTags(titles.map { it as Selectable })
                    }
                }
            }
            10 -> {
                val activity = target as TasksActivity
                activity.pathwayEnabled = result as Boolean
            }
            // Kind 11 shows the Items of a SkillsResponse; a failed response, a null body or null
            // Items leave the tags as they were.
            11 -> {
                val activity = target as TopicTagSelectionActivity
                val response = result as Response<*>
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                if (response.isSuccessful) {
                    (response.body() as SkillsResponse?)?.Items?.let { activity.showTags(it) }
                }
            }
            // Kind 12 ignores the result and closes the upload screen with RESULT_OK, so any
            // emission counts as success.
            12 -> {
                val activity = target as UploadVideoActivity
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            13 -> {
                val adapter = target as InputItemsAdapter
                adapter.canComment = result as Boolean
            }
            // Kind 14 stores whether the target adapter may offer recommendations.
            14 -> {
                val adapter = target as TargetAdapter
                adapter.canRecommend = result as Boolean
            }
            // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher.kt.txt (block 3).
            19 -> {
                // Kind 19 takes an Int from the preference stream as requiredCount and redraws the
                // whole notifications list. Nothing changes once the activity is gone, finishing
                // or destroyed.
                val feedFragment = target as NotificationsFragment
                val selectedIndex = result as Int
                val activity = feedFragment.activity
                if (activity == null || activity.isFinishing || activity.isDestroyed) return
                feedFragment.requiredCount = selectedIndex
                feedFragment.view?.findViewById<RecyclerView>(R.id.notifications)?.adapter?.notifyDataSetChanged()
            }
            // Kind 22 re-enables the confirm button; the !! means the sheet's view must exist when
            // this runs.
            22 -> {
                val fragment = target as SkillRatingSheet
                fragment.view?.findViewById<MaterialButton>(R.id.confirm_button)!!.isEnabled = true
            }
            // Kind 23 marks the input as queued, then writes its content values to the row with a
            // matching inputId. The flag is set first, so contentValues is read after the change.
            23 -> {
                val database = target as storage.Database
                val input = result as Input
                input.isQueued = true
                database.update(
                    "input",
                    input.contentValues,
                    "inputId=?",
                    input.inputId.toString()
                )
            }
            // Kind 24 only logs a failed pathway save, with the Long target as its id.
            24 -> {
                val id = target as Long
                val throwable = result as Throwable
                Timber.e(throwable, "Error saving pathway to DB $id")
            }
            else -> {
                // The last branch builds one tag cell of kind 25 for each emitted Selectable. It
                // binds the text, selection style and click listener, then adds the cell to the
                // flexbox.
                val tagCloud = target as TagCloud<*>
                val selectable = result as Selectable
                val inflater = LayoutInflater.from(tagCloud.context)
                // Passing the flexbox as parent with attachToRoot false gives the cell the
                // flexbox's layout params. The addView call at the end is what attaches it.
                val view = inflater.inflate(
                    R.layout.tag_cloud_cell,
                    tagCloud.findViewById<FlexboxLayout>(R.id.flexbox),
                    false
                )
                val holder = tagCloud.TagViewHolder(view)
                holder.tag = selectable
                // When the holder has no text view, only the tag is set and no listener is added,
                // but the cell is still added to the flexbox.
                holder.mCellTextView?.let { textView ->
                    textView.text = WordUtils.capitalize(selectable.displayName)
                    holder.setSelectedStyle(selectable.isSelected)
                    textView.setOnClickListener(TagClickListener(tagCloud, holder))
                }
                tagCloud.findViewById<FlexboxLayout>(R.id.flexbox).addView(view)
            }
        }
    }
    // Library code merged here by the decompiler stands in library-code/app/callbacks/CallbackDispatcher.kt.txt (block 4).
}
