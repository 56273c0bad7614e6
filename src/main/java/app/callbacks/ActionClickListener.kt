/*
 * Turns one click into the action picked by an integer kind, which each public constructor fixes
 * (0 to 18) together with the object it is given. onClick switches on that kind and casts the
 * stored target back to the constructor's parameter type. A kind and its type must therefore stay
 * paired, or the cast fails at click time. Most branches only go back, open a screen or show a
 * sheet; kinds 4, 5 and 12 send a request on an io thread and hand the outcome to callback
 * objects. Where a branch needs data that is null, the click does nothing.
 */
package app.callbacks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.browse.adapters.FeedAdapter
import app.browse.adapters.FollowToggleCallback
import app.browse.adapters.PersonCursorAdapter
import app.browse.adapters.TargetAdapter
import app.feed.AddContentBottomSheet
import app.feed.NotificationSettingsFragment
import app.feed.NotificationsFragment
import app.feed.NotificationsTabFragment
import app.feed.SkillRatingSheet
import app.feed2.FollowFailureHandler
import app.feed2.FollowUserTask
import app.feed2.TakeawayLikeHelper
import com.telvodor.android.Api
import com.telvodor.android.R
import com.telvodor.android.activities.AddToPathwayActivity
import com.telvodor.android.activities.FlagAsInappropriateActivity
import com.telvodor.android.activities.PathwayAuthoringActivity
import com.telvodor.android.activities.PathwayLessonActivity
import com.telvodor.android.activities.PathwaySectionsActivity
import com.telvodor.android.activities.PathwaysActivity
import com.telvodor.android.activities.ReportProblemActivity
import com.telvodor.android.activities.TakeawayReplyActivity
import com.telvodor.android.activities.TargetAuthoringActivity
import com.telvodor.android.activities.TasksActivity
import com.telvodor.android.model.Flag
import com.telvodor.android.model.Input
import com.telvodor.android.model.network.FollowUserRequest
import com.telvodor.android.model.network.ReportProblemRequest
import actions.ActionRunnable
import app.dispatch.DispatchRunnable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Click listener for the single-target clicks of many screens (toolbar backs, "continue" and
 * "done" buttons, create rows, ...). Each constructor fixes [kind], and onClick casts [target]
 * back by that kind.
 */
class ActionClickListener private constructor(val kind: Int, val target: Any) : View.OnClickListener {

    /** Toolbar back of an activity. */
    constructor(activity: BaseTelvodorActivity) : this(0, activity)

    /** Toolbar back of a full-screen fragment. */
    constructor(fragment: Fragment) : this(1, fragment)

    /** Back of a page inside the notifications tab: pops to the notifications list. */
    constructor(fragment: NotificationsTabFragment) : this(2, fragment)

    /**
     * Dismisses the rating sheet it was made for.
     */
    constructor(sheet: SkillRatingSheet) : this(3, sheet)

    /**
     * Sends the activity's problem report when the continue area is tapped.
     */
    constructor(activity: ReportProblemActivity) : this(4, activity)

    /**
     * Flags the activity's comment as inappropriate.
     */
    constructor(activity: FlagAsInappropriateActivity) : this(5, activity)

    /**
     * Returns the selected tags as the activity's OK result and finishes it.
     */
    constructor(activity: TagSelectionActivity<*>) : this(6, activity)

    /**
     * Hands the edit to confirmAction, with a fallback that shows a save error.
     */
    constructor(activity: SimpleListItemEditActivity) : this(7, activity)

    /**
     * Lets TasksActivity reload its completion state.
     */
    constructor(activity: TasksActivity) : this(8, activity)

    /**
     * Toggles the like on the reply screen's comment.
     */
    constructor(activity: TakeawayReplyActivity) : this(9, activity)

    /**
     * Opens the sections of the pathway bound to this row.
     */
    constructor(holder: AddToPathwayActivity.PathwayAdapter.PathwayViewHolder) : this(10, holder)

    /**
     * Opens the lesson behind a pathway header row.
     */
    constructor(holder: PathwayAdapter.PathwayHeaderHolder) : this(11, holder)

    /**
     * Toggles following for the person on this row.
     */
    constructor(holder: PersonCursorAdapter.PersonViewHolder) : this(12, holder)

    /**
     * Opens the rating sheet for this row's skill.
     */
    constructor(holder: SkillRatingViewHolder) : this(13, holder)

    /** The "Create plan" row. */
    constructor(adapter: TargetAdapter) : this(14, adapter)

    /** The "Create pathway" row. */
    constructor(adapter: FeedAdapter) : this(15, adapter)

    /** The push-settings gear. */
    constructor(fragment: NotificationsFragment) : this(16, fragment)

    constructor(holder: NotificationsFragment.NotificationViewHolder) : this(17, holder)

    /** Shown after the storage permission was denied: asks again. */
    constructor(sheet: AddContentBottomSheet) : this(18, sheet)

    /**
     * Kinds 0 to 17 each have their own branch and kind 18 falls to else, so a new constructor
     * also needs a branch placed before else.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as BaseTelvodorActivity).onBackPressed()

            // A fragment no longer attached has no activity, and then the click does nothing.
            1 -> (target as Fragment).activity?.onBackPressed()

            2 -> (target as NotificationsTabFragment).popNotifications()

            3 -> (target as SkillRatingSheet).dismiss()

            4 -> {
                val activity = target as ReportProblemActivity
                // Without a loaded input nothing is sent, and the continue container stays
                // enabled.
                val input = activity.input ?: return
                // Disabled until the request fails, so the report is sent once.
                activity.findViewById<FrameLayout>(R.id.continue_container).isEnabled = false
                // A null url, type or title goes as an empty string and a null id as 0, so any
                // loaded input yields a request.
                val request = ReportProblemRequest(input.url ?: "", activity.source, input.inputType ?: "",
                        input.inputId ?: 0L, input.title ?: "")
                // subscribe takes the success handler first (ReportProblemCallback with 0) and the
                // error handler second (with 1); both run on the main thread.
                Api.createApiService().reportProblem(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ReportProblemCallback(activity, 0), ReportProblemCallback(activity, 1))
            }

            5 -> {
                val activity = target as FlagAsInappropriateActivity
                // A comment without an Id cannot be flagged, so the click is ignored.
                val comment = activity.comment ?: return
                val commentId = comment.Id ?: return
                activity.findViewById<TextView>(R.id.continue_button).isEnabled = false
                // There is no observeOn here, so both outcomes arrive on an io thread and each
                // runnable is posted with runOnUiThread.
                Api.createApiService().flagComment(Flag(commentId, comment.Comment ?: ""))
                        .subscribeOn(Schedulers.io())
                        .subscribe({ activity.runOnUiThread(ActionRunnable(comment, activity)) },
                                { activity.runOnUiThread(DispatchRunnable(activity)) })
            }

            6 -> {
                val activity = target as TagSelectionActivity<*>
                val data = Intent()
                // The selected tags are copied into a new ArrayList for the "SelectedTags" extra.
                data.putParcelableArrayListExtra("SelectedTags", ArrayList(activity.selectedTags))
                activity.setResult(Activity.RESULT_OK, data)
                activity.finish()
            }

            7 -> {
                val activity = target as SimpleListItemEditActivity
                // The error lambda moves to the UI thread before calling showSaveError, so it
                // works from whatever thread confirmAction reports on.
                activity.confirmAction(SubmitResultAction(activity), { activity.runOnUiThread { activity.showSaveError() } })
            }

            8 -> TasksActivity.reloadCompletion(target as TasksActivity)

            9 -> {
                val activity = target as TakeawayReplyActivity
                val comment = activity.comment ?: return
                val input = activity.input ?: return
                // A null FavoritedByUser counts as not liked. That tap sets the label to liked and
                // then calls likeTakeaway.
                val liked = comment.FavoritedByUser ?: false
                // The label flips before the request is made.
                activity.updateLikeState(!liked)
                if (liked) {
                    TakeawayLikeHelper.unlikeTakeaway(input, comment)
                } else {
                    TakeawayLikeHelper.likeTakeaway(input, comment)
                }
            }

            10 -> {
                val holder = target as AddToPathwayActivity.PathwayAdapter.PathwayViewHolder
                // A row with no bound pathway opens nothing; the result comes back to
                // holder.activity under request code 12.
                val pathway = holder.boundInput ?: return
                val intent = Intent(holder.activity, PathwaySectionsActivity::class.java)
                intent.putExtra("pathwayAsInput", pathway)
                intent.putExtra("input", holder.input)
                holder.activity.startActivityForResult(intent, 12)
            }

            11 -> {
                val holder = target as PathwayAdapter.PathwayHeaderHolder
                val header = holder.header ?: return
                // The row must sit in a PathwaysActivity, since the view's context is cast to it.
                val activity = v.context as PathwaysActivity
                // The lesson's inputs in step order, with the state this row has registered.
                val items = ArrayList<Input>()
                header.steps?.forEach { step ->
                    step.Items.forEach { item ->
                        val input = Input.from(item.Reference, item.Node, step)
                        // An input whose id the holder has registered is replaced by the
                        // registered one; any other input is used as built. For example, items
                        // with ids 5 and 9, where only 5 is registered, give the registered 5 and
                        // then a new 9.
                        items.add(input.inputId?.let { holder.inputsById[it] } ?: input)
                    }
                }
                val intent = Intent(activity, PathwayLessonActivity::class.java)
                intent.putExtra("title", header.title)
                intent.putExtra("number", header.number)
                intent.putExtra("description", header.description)
                intent.putExtra("pathway", activity.pathway)
                intent.putExtra("node", header.node)
                intent.putExtra("items", items.toTypedArray())
                // PathwaysActivity reloads the pathway on request 11 whatever the result.
                activity.startActivityForResult(intent, 11)
            }

            12 -> {
                val holder = target as PersonCursorAdapter.PersonViewHolder
                val user = holder.user ?: return
                // A user without a profile id is left unchanged.
                val userProfileId = user.UserProfileId ?: return
                // following is the state after the click. A null UserFollows counts as false, so
                // the tap follows.
                val following = !(user.UserFollows ?: false)
                // The button shows the new state at once; FollowToggleCallback restores it on error.
                user.UserFollows = following
                holder.updateFollowState()
                val callback = FollowToggleCallback(user, following, holder)
                // The last argument to FollowUserTask and FollowFailureHandler is 1 for follow and
                // 0 for unfollow, matching this branch.
                if (following) {
                    Api.createApiService().followUser(FollowUserRequest(userProfileId))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(FollowUserTask(userProfileId, callback, 1), FollowFailureHandler(callback, 1))
                } else {
                    Api.createApiService().unfollowUser(userProfileId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(FollowUserTask(userProfileId, callback, 0), FollowFailureHandler(callback, 0))
                }
            }

            13 -> {
                val holder = target as SkillRatingViewHolder
                // The activity is held weakly; once it is gone, no sheet is shown.
                val activity = holder.activityRef.get() ?: return
                val sheet = SkillRatingSheet()
                val bundle = Bundle()
                bundle.putParcelable("skill", holder.input)
                sheet.arguments = bundle
                sheet.show(activity.supportFragmentManager, "skill_rating_modal")
            }

            14 -> {
                val activity = (target as TargetAdapter).activity
                activity.startActivity(Intent(activity, TargetAuthoringActivity::class.java))
            }

            15 -> v.context.startActivity(Intent(v.context, PathwayAuthoringActivity::class.java))

            16 -> {
                val fragment = target as NotificationsFragment
                val activity = fragment.activity ?: return
                val settings = NotificationSettingsFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList("pushPrefs", fragment.pushPreferences)
                settings.arguments = bundle
                // The settings page is added on top of the list, not swapped in, and goes on the
                // back stack as "settings", so back removes only the settings page.
                activity.supportFragmentManager.beginTransaction()
                        .add(R.id.notifications_tab_container, settings)
                        .addToBackStack("settings")
                        .commit()
            }

            // The comment opens the notification like its title does.
            17 -> (target as NotificationsFragment.NotificationViewHolder).title.performClick()

            else -> (target as AddContentBottomSheet).loadVideos()
        }
    }
}
