package app.browse.adapters

import android.content.Intent
import android.database.Cursor
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener
import app.callbacks.BaseTelvodorActivity
import app.callbacks.ClickActionListener
import app.callbacks.ConfirmActionClickListener
import app.callbacks.ActionClickListener2
import app.callbacks.RequestCallbacks
import app.callbacks.RequestResultCallback
import app.feed2.AuthStatus
import app.feed2.FeatureFlags
import app.feed2.getRatingLevels
import app.text.TextFormatter
import app.ui.InputActions
import app.ui.hide
import app.ui.loadCloudinaryImage
import app.ui.show
import app.ui.showProgressRing
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.activities.AddToPathwayActivity
import com.telvodor.android.activities.AddToTargetActivity
import com.telvodor.android.activities.RecommendPeopleActivity
import com.telvodor.android.activities.ReportProblemActivity
import com.telvodor.android.activities.SkillsActivity
import com.telvodor.android.activities.TargetsActivity
import com.telvodor.android.model.Input
import com.telvodor.android.model.Skill
import com.telvodor.android.model.network.RegisterTagRequest
import com.google.android.material.button.MaterialButton
import com.kennyc.bottomsheet.BottomSheet
import com.like.LikeButton
import com.kennyc.bottomsheet.BottomSheetListener
import com.like.OnLikeListener
import kotlin.jvm.internal.Ref
import com.squareup.picasso.Callback
import com.squareup.phrase.Phrase
import com.f2prateek.rx.preferences2.RxSharedPreferences
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Adapter over a cursor of feed rows. feedType is compared with "Skills" and "SkillSearch",
 * checked for the substring "Tag", and passed to loadFeed. noPaging turns off loading more rows.
 */
class FeedAdapter(
        cursor: Cursor,
        activity: BaseTelvodorActivity,
        val feedType: String,
        searchTerms: String,
        private val isCompact: Boolean = false,
        private val noPaging: Boolean = false)
    : SearchFeedAdapter<RecyclerView.ViewHolder>(cursor, searchTerms) {

    /**
     * Assigned in init, so the adapter never keeps the activity alive on its own.
     */
    @JvmField val activityRef: WeakReference<BaseTelvodorActivity>

    /**
     * This and the flags below start false and are updated from stored configuration in init. Rows
     * bound before the value arrives use false.
     */
    var canRecommend: Boolean = false

    var canComment: Boolean = false

    var canTarget: Boolean = false

    var managePathways: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        TYPE_HEADER -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header, parent, false))
        TYPE_INPUT_CONTENT -> ContentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_item_small_input, parent, false))
        TYPE_PATHWAY -> PathwayViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_item_small_pathway, parent, false))
        TYPE_SKILL -> SkillViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_item_small_skill, parent, false))
        TYPE_BUTTON -> ButtonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_item_button, parent, false))
        else -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header, parent, false))
    }.apply {
        if (isCompact) {
            // Compact mode forces the card width for every view type, headers included.
            itemView.layoutParams.width = parent.context.resources.getDimensionPixelSize(R.dimen.small_card_width)
        }
    }


    /**
     * TYPE_GROUP has no branch of its own in onCreateViewHolder, so Group rows are inflated as
     * headers. A null or unknown input type is treated as a content item.
     */
    override fun getViewType(cursor: Cursor) : Int {
        return when(Input.getInputTypeFromCursor(cursor)) {
            "Tag" -> TYPE_SKILL
            "Pathway" -> TYPE_PATHWAY
            "Button" -> TYPE_BUTTON
            "Header" -> TYPE_HEADER
            "Group" -> TYPE_GROUP
            else -> TYPE_INPUT_CONTENT
        }
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor) {
        // Every holder created above extends ItemViewHolderBase, so this cast holds for all view
        // types.
        val baseHolder = holder as ItemViewHolderBase

        // Paging starts only once the row is past position 3 and within the last 7 rows. With 20
        // rows, binding positions 13 to 19 each call loadFeed, so a scroll through that window
        // asks for more several times. Pathway rows ask for 30 items, all others for 10.
        if (!noPaging && cursor.position > 3 && cursor.position >= cursor.count - 7) {
            loadFeed(if (baseHolder is PathwayViewHolder) 30 else 10, feedType)
        }

        baseHolder.bind(cursor)
    }

    /**
     * Used to bind the view holders that represent content items in the Feed Adapter
     */
    inner class ContentViewHolder(view: View) : ItemViewHolderBase(view) {

        /**
         * The view showing the thumbnail for the content item
         */
        private val image: ImageView by lazy { find<ImageView>(R.id.content_item_image) }

        /**
         * The play arrow to show over the thumbnail for video items
         */
        private val videoIcon: View by lazy { find<View>(R.id.content_item_play) }

        /**
         * The view showing the title for the content item
         */
        private val title: TextView by lazy { find<TextView>(R.id.content_item_title) }

        /**
         * The view showing the description for the content item
         */
        private val summary: TextView by lazy { find<TextView>(R.id.content_item_summary) }

        /**
         * The card view wrapping all the information of a content item
         */
        private val card: View by lazy { find<View>(R.id.content_item_card) }

        /**
         * The button for completing a content item
         */
        private val complete: LikeButton by lazy { find<LikeButton>(R.id.content_item_complete_button) }

        /**
         * The button for commenting on a content item
         */
        private val comment by lazy { find<View>(R.id.content_item_comment_touch_area) }

        /**
         * The button that shows the popup menu.
         */
        val menuButton by lazy { find<View>(R.id.content_item_menu_touch_area) }

        /**
         * The view displaying a save action on the item.
         */
        private val save by lazy { find<View>(R.id.content_item_save_touch_area) }

        /**
         * The new value is computed before InputActions.toggleCompleted runs, so it is the inverse
         * of the state shown before the tap. It is then written back to item.
         */
        fun toggleCompleted() {
            // A missing item or completion flag counts as not completed
            val isCompleted = !(item?.isCompleted == true)
            InputActions.toggleCompleted(item, "SkillPlan")
            // set the updated value
            item?.isCompleted = isCompleted

        }

        override fun bind(cursor: Cursor) {
            val item = Input.buildFromCursor(cursor)
            this.item = item

            // item has already been set to null for a row that cannot be built. showItemMenu then
            // does nothing, and the views keep whatever the previous binding left.
            if (item == null) {
                return;
            }

            title.text = item.title
            show(menuButton)


            // Holders are recycled, so all three are hidden before loading. The load callback then
            // reveals either the image or the summary, never the stale views of the previous row.
            hide(videoIcon)
            hide(image)
            hide(summary)

            item.loadThumbnail(image, object : Callback {
                // Error loading thumbnail
                override fun onError(e: Exception?) {
                    // The activity is held weakly. If it is gone when the thumbnail fails, the
                    // summary stays hidden.
                    val activity = activityRef.get() ?: return
                    summary.text = TextFormatter.format(activity, item.summary.orEmpty())

                    summary.movementMethod = LinkMovementMethod.getInstance()
                    show(summary)
                }

                // Success loading thumbnail
                override fun onSuccess() {
                    show(image)

                    // The play icon appears only after the thumbnail has loaded, never over the
                    // summary fallback.
                    if ("Video" == item.inputType) {
                        show(videoIcon)
                    }
                }
            })

            // A null completion flag is shown as not completed.
            complete.isLiked = item.isCompleted ?: false
            if (item.canComplete()) {
                show(complete)
            } else {
                hide(complete)
            }

            // Commenting needs both the item's own takeaway support and the adapter-wide
            // permission.
            if (item.canTakeaway() && canComment) {
                show(comment)
            } else {
                hide(comment)
            }

            // Both LikeButton callbacks toggle, so every tap flips completion whichever way the
            // button animates.
            complete.setOnLikeListener(object : OnLikeListener {
                override fun liked(likeButton: LikeButton) {
                    toggleCompleted()
                }

                override fun unLiked(likeButton: LikeButton) {
                    toggleCompleted()
                }
            })

            comment.setOnClickListener(ClickActionListener(this@FeedAdapter, item))

            // The integer tells the card (0) apart from the menu button (1).
            card.setOnClickListener(InputClickListener(this, 0))

            menuButton.setOnClickListener(InputClickListener(this, 1))
        }
    }

    inner class HeaderViewHolder(view: View) : ItemViewHolderBase(view) {

        /**
         * The view showing the text for the title
         */
        private val title: TextView by lazy { find<TextView>(R.id.content_item_title) }

        override fun bind(cursor: Cursor) {
            title.text = Input.getTitleFromCursor(cursor)
        }
    }

    inner class ButtonViewHolder(view: View) : ItemViewHolderBase(view) {

        private val buttonText: TextView  by lazy { find<TextView>(R.id.content_button_text) }

        /**
         * The card wrapping the button text
         */
        private val card: CardView by lazy { find<CardView>(R.id.content_item_button_card) }

        override fun bind(cursor: Cursor) {
            buttonText.text = Input.getTitleFromCursor(cursor)
            card.setOnClickListener(ActionClickListener(this@FeedAdapter))
        }
    }

    inner class PathwayViewHolder(view: View) : ItemViewHolderBase(view) {

        /**
         * The card view wrapping all the information of the pathway
         */
        private val card: View by lazy { find<View>(R.id.pathway_card) }

        /**
         * The view showing the title for the content item
         */
        private val title: TextView by lazy { find<TextView>(R.id.pathway_title) }

        /**
         * The view showing the thumbnail for the content item
         */
        private val image: ImageView by lazy { find<ImageView>(R.id.pathway_image) }

        /**
         * The view showing the description
         */
        private val summary: TextView by lazy { find<TextView>(R.id.pathway_summary) }

        /**
         * The button that shows the popup menu.
         */
        val menuButton by lazy { find<View>(R.id.pathway_menu_touch_area) }

        /**
         * The view wrapping the pathway enroll/follow button
         */
        private val enrollButton by lazy { find<View>(R.id.pathway_enroll_touch_area) }

        /**
         * The LikeButton animating the enroll state
         */
        val enrollLikeAnimation: LikeButton by lazy { find<LikeButton>(R.id.pathway_enroll_button) }

        /**
         * The text label of the enroll button
         */
        private val enrollButtonLabel by lazy { find<TextView>(R.id.pathway_enroll_label) }

        /**
         * Show the enrolled status of the pathway
         *
         * @param isEnrolled will highlight the join button if true
         */
        fun setEnrolled(isEnrolled: Boolean) {
            // The LikeButton state is always set. The label text and colour change only while the
            // activity is still reachable.
            enrollLikeAnimation.isLiked = isEnrolled
            activityRef.get()?.run {
                if (isEnrolled) {
                    enrollButtonLabel.setText(R.string.following)
                    enrollButtonLabel.setTextColor(ContextCompat.getColor(this, R.color.blue))
                } else {
                    enrollButtonLabel.setText(R.string.follow)
                    enrollButtonLabel.setTextColor(ContextCompat.getColor(this, R.color.submarine))
                }
            }
        }

        override fun bind(cursor: Cursor) {
            val item = Input.buildFromCursor(cursor)
            this.item = item

            if (item == null) {
                return;
            }

            title.text = item.title

            // Shared with the enroll click listener, which updates it
            val isEnrolled = Ref.BooleanRef()
            // A null enrolment flag counts as not enrolled.
            isEnrolled.element = item.isEnrolled ?: false
            setEnrolled(isEnrolled.element)

            hide(summary)
            hide(image)

            loadCloudinaryImage(image, item.imageUrl, object: Callback {
                override fun onError(e: Exception?) {
                    // This fallback uses the item view's own context rather than the weak activity
                    // reference, so the summary is shown even after the activity is released.
                    summary.text = itemView.context.run {
                        TextFormatter.format(this, item.summary.orEmpty())
                    }

                    summary.movementMethod = LinkMovementMethod.getInstance()
                    show(summary)
                }

                override fun onSuccess() {
                    show(image)
                }
            })
            // The integer tells the card (0), the menu (1) and the enroll area (2) apart. The
            // LikeButton itself gets its own EnrollClickListener with the shared flag.
            card.setOnClickListener(PathwayClickListener(this, 0))
            menuButton.setOnClickListener(PathwayClickListener(this, 1))
            enrollLikeAnimation.setOnClickListener(ActionClickListener2(isEnrolled, this, item))

            enrollButton.setOnClickListener(PathwayClickListener(this, 2))
        }
    }

    inner class SkillViewHolder(view: View) : ItemViewHolderBase(view) {

        /**
         * The card view wrapping all the information of the Skill
         */
        private val card: CardView by lazy { find<CardView>(R.id.skill_card) }

        /**
         * The view showing the text for the title
         */
        private val title: TextView by lazy { find<TextView>(R.id.skill_title) }

        /**
         * The button that shows the popup menu.
         */
        val menuButton by lazy { find<View>(R.id.skill_menu_touch_area) }

        /**
         * The button shown while the skill is followed
         */
        private val addButtonOn: MaterialButton by lazy { find<MaterialButton>(R.id.add_skill_button_on) }

        /**
         * The outline button shown while the skill is not followed
         */
        private val addButtonOff: MaterialButton by lazy { find<MaterialButton>(R.id.add_skill_button_off) }

        /**
         * The button shown while the skill is in the "In Focus" section
         */
        private val addFocusSkillButtonOn: MaterialButton by lazy { find<MaterialButton>(R.id.add_focus_skill_button_on) }

        /**
         * The button shown while the skill is not in the "In Focus" section
         */
        private val addFocusSkillButtonOff: MaterialButton by lazy { find<MaterialButton>(R.id.add_focus_skill_button_off) }

        /**
         * The text showing the Level number
         */
        private val levelNumber: TextView by lazy { find<TextView>(R.id.skill_level_number) }

        /**
         * The view displaying the progress towards the next level
         */
        private val levelDashes: RelativeLayout by lazy { find<RelativeLayout>(R.id.skill_level_dashes) }

        /**
         * The text showing the status of the skill
         */
        private val statusLabel: TextView by lazy { find<TextView>(R.id.skill_status_label) }

        /**
         * This text shows how many other ratings the skill has
         */
        private val skillRatingsOtherCount: TextView by lazy { find<TextView>(R.id.skill_ratings_other_count) }

        /**
         * The glasses logo
         */
        private val logoGlassesImg: ImageView by lazy { find<ImageView>(R.id.skill_logo_glasses) }

        /**
         * The add self rating button
         */
        private val addSelfRatingButton : ImageView by lazy { find<ImageView>(R.id.skill_add_self_rating) }

        /**
         * Feature flag state, read when the view holder is created
         */
        private val showFocusSkills = FeatureFlags.allowSelfRating

        fun setLevelProgress(level: Int?) {
            // Blocks until the rating levels have been loaded
            val levels = app.feed2.levels ?: getRatingLevels()

            // Example: 5 rating levels and level 3 give a ratio of 0.6. With no levels the divisor
            // is DEFAULT_MAX_LEVELS, which avoids a division by zero. A null level gives 0. No
            // clamp is applied, so a level above the count gives a ratio above 1.
            val difference = levels.size
            val max = if (difference == 0) DEFAULT_MAX_LEVELS else difference
            val progress = level?.toFloat() ?: 0f
            levelDashes.showProgressRing(progress / max)
        }

        /**
         * Toggle the button for adding a focus skill.
         *
         * @param shouldAdd determines which state of button will be shown
         */
        fun setFocusButtons(shouldAdd: Boolean) {
            if (shouldAdd) {
                hide(addFocusSkillButtonOff)
                show(addFocusSkillButtonOn)
            } else {
                hide(addFocusSkillButtonOn)
                show(addFocusSkillButtonOff)
            }
        }

        fun setAddButtons(shouldAdd: Boolean) {
            if (shouldAdd) {
                hide(addButtonOff)
                show(addButtonOn)
            } else {
                hide(addButtonOn)
                show(addButtonOff)
            }
        }

        /**
         * Handle when a user clicks the follow button.
         *
         * @param shouldAdd the next state of following -> false = unfollow, true = follow
         */
        fun toggleFollow(shouldAdd: Boolean) {
            // The buttons and local follow state change before the request is sent. Following
            // sends the title and unfollowing sends inputId. If that value is null no request is
            // made, but the UI has still changed.
            setAddButtons(shouldAdd)

            InputActions.setFollowing(item, shouldAdd)

            Api.createApiService().run {
                if(shouldAdd) {
                    item?.title?.apply {
                        addInterest(RegisterTagRequest(this))
                                .observeOn(Schedulers.io())
                                .subscribe(RequestCallbacks.TAG_FOLLOWED,
                                        RequestCallbacks.FOLLOW_TAG_FAILED)
                    }
                } else {
                    item?.inputId?.apply {
                        deleteSkill(this)
                                .observeOn(Schedulers.io())
                                .subscribe(RequestCallbacks.TAG_FOLLOWED, RequestResultCallback.UNFOLLOW_TAG_ERROR)
                    }
                }
            }
        }

        /**
         * Handler for when a user clicks on a focus button.
         *
         * @param shouldAdd the next state
         */
        fun toggleFocus(shouldAdd: Boolean) {

            // No more than four skills can be in focus
            if (shouldAdd && AuthStatus.current >= 4) {
                activityRef.get()?.apply {
                    AlertDialog.Builder(this).run {
                        setTitle(getString(R.string.add_up_to_four))
                        setMessage(getString(R.string.remove_focus_skill))
                        setPositiveButton(getString(R.string.okay)) { _, _ -> }
                    }.show()
                }
            } else {
                setFocusButtons(shouldAdd)

                // Requires a bound item; this throws if item is null. Removing focus is allowed at
                // any count, and only adding is capped.
                InputActions.setFocused(item!!, shouldAdd)

                // Update the skill
                item?.inputId?.let { inputId ->
                    Api.createApiService().run {
                        // The request body repeats inputId and carries shouldAdd. The remaining
                        // fields are left empty or null.
                        val skill = Skill(inputId, "", "", "", inputId, shouldAdd, null)
                        updateSkill(inputId, skill)
                                .observeOn(Schedulers.io())
                                .subscribe(RequestResultCallback.SKILL_UPDATE_RESULT, RequestResultCallback.SKILL_UPDATE_ERROR)
                    }
                }
            }
        }

        override fun bind(cursor: Cursor) {
            item = Input.buildFromCursor(cursor)

            // Nothing is bound when the row has no item or the activity is gone.
            item?.run {
                activityRef.get()?.apply {

                    // Inside the activity's apply block a bare title would resolve to the
                    // activity's own title. The labels pick the holder's TextView and the Input's
                    // title.
                    this@SkillViewHolder.title.text = this@run.title

                    // Ratings without a level count as another person's rating here, not the
                    // user's own.
                    val isOtherRating = rating?.level == null


                    // Parse rating type to the corresponding titles.
                    val isTarget = rating?.type?.toLowerCase() == "target" && rating?.level != null
                    val statusLabelText = if (isTarget) {
                        "Target Level ${rating?.level}"
                    } else {
                        when (rating?.type?.lowercase(Locale.ROOT)) {
                            "evaluation" -> "Skill Review"
                            "credential" -> {
                                // Example: a "credential" rating with a blank or null
                                // dateCompleted reads "In Progress", otherwise "Certified".
                                if (rating?.dateCompleted.isNullOrBlank()) {
                                    "In Progress"
                                } else {
                                    "Certified"
                                }
                            }
                            "manager" -> "Manager"
                            else -> if (rating?.level != null) {
                                "Self"
                            } else {
                                ""
                            }
                        }
                    }


                    // An empty label hides the view instead of showing blank space.
                    if (statusLabelText.isEmpty()) {
                        hide(statusLabel)
                    } else {
                        show(statusLabel)
                        statusLabel.text = statusLabelText
                    }

                    // Reset on every bind because holders are recycled. The number is shown only
                    // for the user's own levelled, non-target rating.
                    levelNumber.visibility = View.GONE

                    if (!isOtherRating && !isTarget) {
                        hide(addSelfRatingButton)
                        hide(logoGlassesImg)
                        setLevelProgress(rating?.level)
                        // rating.level is non-null here, because isOtherRating is false.
                        levelNumber.text = (rating?.level).toString()
                        levelNumber.visibility = View.VISIBLE

                    } else {
                        setLevelProgress(null)

                        // The glasses logo replaces the add-self-rating button only when the flag
                        // is on and the feed is not "Skills".
                        if (showFocusSkills && feedType != "Skills") {
                            hide(addSelfRatingButton)
                            show(logoGlassesImg)
                        } else {
                            show(addSelfRatingButton)
                            hide(logoGlassesImg)
                        }
                    }

                    val ratingsCount = ratings?.size ?: 0

                    // If there is more than one rating, display the count of the others
                    if (ratingsCount > 1) {
                        // This branch has at least 2 ratings. Example: 3 ratings give "2 others"
                        // from and_count_others, and 2 ratings use and_one_other.
                        val otherCount = ratingsCount - 1
                        skillRatingsOtherCount.text = if (otherCount == 1) {
                            getString(R.string.and_one_other)
                        } else {
                            Phrase.from(getString(R.string.and_count_others)).apply {
                                putOptional("count", otherCount.toString())
                            }.format()
                        }

                        show(skillRatingsOtherCount)
                    } else {

                        //  Otherwise hide the text
                        hide(skillRatingsOtherCount)
                    }


                    // With the flag off, the card gets no click listener from this bind.
                    if (showFocusSkills) {
                        card.setOnClickListener(ClickActionListener(this@run, this@apply))
                    }

                    // The integer tells the listeners apart: 0 menu, 1 and 2 focus on/off, 3 and 4
                    // follow off/on.
                    menuButton.setOnClickListener(FragmentActionClickListener(this@SkillViewHolder, 0))

                    if (feedType == "SkillSearch") {
                        hide(menuButton)
                    } else {
                        show(menuButton)
                    }

                    // Both buttons of a pair are shown first, then setFocusButtons or
                    // setAddButtons hides one. On the "Skills" feed isFocused must be non-null, or
                    // this throws. Elsewhere a null isFollowing counts as not followed.
                    if (feedType == "Skills") {
                        hide(addButtonOff)
                        hide(addButtonOn)
                        show(addFocusSkillButtonOn)
                        show(addFocusSkillButtonOff)
                        setFocusButtons(this@run.isFocused!!)
                        addFocusSkillButtonOn.setOnClickListener(FragmentActionClickListener(this@SkillViewHolder, 1))
                        addFocusSkillButtonOff.setOnClickListener(FragmentActionClickListener(this@SkillViewHolder, 2))
                    } else {
                        show(addButtonOff)
                        show(addButtonOn)
                        hide(addFocusSkillButtonOn)
                        hide(addFocusSkillButtonOff)
                        setAddButtons(this@run.isFollowing ?: false)
                        addButtonOff.setOnClickListener(FragmentActionClickListener(this@SkillViewHolder, 3))
                        addButtonOn.setOnClickListener(FragmentActionClickListener(this@SkillViewHolder, 4))
                    }
                }
            }
        }
    }

    abstract inner class ItemViewHolderBase(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val adapter: FeedAdapter = this@FeedAdapter


        /**
         * Shows a bottom sheet with the actions available for the item.
         */
        fun showItemMenu(menuButton: View) {
            // Without a bound item or a live activity no menu is shown.
            val item = item ?: return
            val activity = activityRef.get() ?: return

            // The PopupMenu is created only to get an empty Menu to inflate into. The popup itself
            // is never shown; the inflated menu is handed to BottomSheet.Builder below.
            val menu = PopupMenu(itemView.context, menuButton).menu
            activity.menuInflater.inflate(R.menu.full, menu)


            // Menu invalidations /////////////////////////////////////////////////////

            // Hide save option if its a tag
            if (item.inputType == "Tag") {
                menu.removeItem(R.id.menu_save)
                menu.removeItem(R.id.menu_add_to_pathway)
            }

            // Hide clear rating option if user doesn't have a selfRating on this input
            if (item.selfRating == null) {
                menu.removeItem(R.id.menu_clear_rating)
            }

            // Hide remove option if not on skills screen
            if (activity !is SkillsActivity) {
                menu.removeItem(R.id.menu_remove)
            }

            // Invalidate save button if completed or queued
            if (item.isCompleted == true) {
                menu.removeItem(R.id.menu_save)
                menu.removeItem(R.id.menu_saved)

            } else if (item.isQueued == true) {
                menu.removeItem(R.id.menu_save)

            } else {
                menu.removeItem(R.id.menu_saved)
            }

            // Outside TargetsActivity, or with no target loaded, the remove-from-target option is
            // never offered.
            if (activity is TargetsActivity) {
                val target = activity.target
                // Only the author of the Target may remove items from it
                if (target == null || !target.isAuthor()) {
                    menu.removeItem(R.id.menu_remove_from_target)
                }
            } else {
                // Hide the "Remove from Target" menu item if we're not looking at a Target
                menu.removeItem(R.id.menu_remove_from_target)
            }

            if (feedType.contains("Tag")) {
                menu.removeItem(R.id.menu_recommend)
            }

            if (!canTarget || !item.canAddToTarget()) {
                menu.removeItem(R.id.menu_add_to_target)
            }

            if (!managePathways || !item.canAddToPathway()) {
                menu.removeItem(R.id.menu_add_to_pathway)
            }

            // Share and recommend are exclusive: with org membership and the recommend permission
            // only recommend is kept, otherwise only share. On a feed whose type contains "Tag",
            // recommend was already removed above, so in the first case neither is offered.
            if (isInOrg && canRecommend) {
                menu.removeItem(R.id.menu_share)

            } else {
                menu.removeItem(R.id.menu_recommend)
            }

            BottomSheet.Builder(activity).apply {
                setMenu(menu)
                setListener(MenuSelectionListener(activity, item, this@FeedAdapter, menuButton))
                show()
            }
        }

        /**
         * Abstract method where the concrete implementation binds the cursor data to the view
         * holder.
         */
        abstract fun bind(cursor: Cursor)

        /**
         * Simple wrapper around findViewById
         */
        protected fun <T : View> find(id: Int): T = itemView.findViewById(id)

        /**
         * Set by bind. It is null before the first bind and for rows that cannot be built.
         */
        var item: Input? = null

        /**
         * Handles the interactions with the item in the popup menu.
         * @property view A reference to the current card view.
         * @property input The current Input item.
         */
        inner class MenuSelectionListener(
                private val activity: BaseTelvodorActivity,
                private val input: Input,
                private val feed: FeedAdapter,
                private val view: View) : BottomSheetListener {

            override fun onSheetItemSelected(bottomSheet: BottomSheet, menuItem: MenuItem?, objectData: Any?) {
                when (menuItem?.itemId) {

                    R.id.menu_report -> {
                        val intent = Intent(activity, ReportProblemActivity::class.java).apply {
                            putExtra("input", input)
                            putExtra("source", feed.feedType)
                        }
                        // Request codes 4 here and 2 for recommend must match what the activity
                        // checks in onActivityResult.
                        activity.startActivityForResult(intent, 4)

                    }

                    // Queue for later
                    R.id.menu_save, R.id.menu_saved -> {
                        InputActions.toggleQueued(input, view, "Browse")

                    }

                    // Add to Target
                    R.id.menu_add_to_target -> {
                        // Permissions are checked again at selection, since the flags can change
                        // after the menu was built.
                        if (feed.canTarget && input.canAddToTarget()) {
                            val intent = Intent(activity, AddToTargetActivity::class.java).apply {
                                putExtra("input", input)
                            }

                            activity.startActivity(intent)
                        }
                    }

                    // Remove from Target
                    R.id.menu_remove_from_target -> {
                        AlertDialog.Builder(activity).apply {
                            setTitle(activity.getString(R.string.remove_item))
                            setMessage(activity.getString(R.string.remove_item_from_target_confirmation))
                            setPositiveButton(activity.getString(R.string.dialog_confirmation), ConfirmActionClickListener(this@MenuSelectionListener, activity, input))
                            setNegativeButton(android.R.string.cancel, null)
                        }.show()
                    }

                    R.id.menu_add_to_pathway -> {
                        if (feed.managePathways && input.canAddToPathway()) {
                            val intent = Intent(activity, AddToPathwayActivity::class.java).apply {
                                putExtra("input", input)
                            }

                            activity.startActivity(intent)
                        }
                    }

                    // Recommend
                    R.id.menu_recommend -> {
                        if (feed.canRecommend) {
                            val intent = Intent(activity, RecommendPeopleActivity::class.java).apply {
                                putExtra("input", input)
                            }

                            activity.startActivityForResult(intent, 2)
                        }
                    }

                    R.id.menu_share -> {
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, input.title)
                            putExtra(Intent.EXTRA_TEXT, input.url)
                        }

                        activity.startActivity(Intent.createChooser(shareIntent, "Share..."))
                    }

                    R.id.menu_remove -> {
                        // Local follow state is cleared before the delete request. A successful
                        // delete refreshes the list through SkillsRefreshConsumer.
                        InputActions.setFollowing(input, false)

                        Api.createApiService().run {
                            input.inputId?.apply {
                                deleteSkill(this)
                                        .observeOn(Schedulers.io())
                                        .subscribe(SkillsRefreshConsumer(activity, 0), RequestResultCallback.UNFOLLOW_TAG_ERROR)
                            }
                        }
                    }
                    R.id.menu_clear_rating -> {
                        Api.createApiService().run {
                            // The request is sent only when both a self-rating id and an input id
                            // are present.
                            input.selfRating?.UserTagRatingId?.toInt()?.let { ratingId ->
                                input.inputId?.let { inputId ->
                                    deleteSkillRating(inputId, ratingId)
                                            .observeOn(Schedulers.io())
                                            .subscribe(SkillsRefreshConsumer(activity, 1), RequestResultCallback.SKILL_UPDATE_ERROR)
                                }
                            }
                        }
                    }
                }
            }

            override fun onSheetShown(bottomSheet: BottomSheet, objectData: Any?) {
                // Nothing to do
            }

            override fun onSheetDismissed(bottomSheet: BottomSheet, objectData: Any?, dismissEvent: Int) {
                // Nothing to do
            }
        }


    }

    // Companion Object ////////////////////////////////////////////////////////////////////////////
    companion object {
        /**
         * These values are what getViewType returns and onCreateViewHolder switches on. Header and
         * button use negatives.
         */
        private const val TYPE_BUTTON = -2

        private const val TYPE_HEADER = -1

        private const val TYPE_INPUT_CONTENT = 0

        private const val TYPE_PATHWAY = 1

        private const val TYPE_SKILL = 2

        private const val TYPE_GROUP = 3

        /**
         * Number of levels used for the progress when no rating levels are available
         */
        private const val DEFAULT_MAX_LEVELS = 8

        /**
         * The companion is initialised once, when FeedAdapter is first used. Every adapter shares
         * this value, and it is not read again if the current user changes later. A missing user
         * counts as not in an org.
         */
        private val isInOrg = TelvodorApplication.getCurrentUser()?.isInOrg ?: false
    }

    // Initialization //////////////////////////////////////////////////////////////////////////////

    init {
        this.activityRef = WeakReference(activity)
        // Keep the permission flags in sync with the stored configuration

        activityRef.get()?.apply {

            RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this)).run {
                // Each flag has its own callback and is updated independently of the others.
                getBoolean("canRecommend", false).asObservable().subscribe { canRecommend = it }

                getBoolean("canComment", false).asObservable().subscribe { canComment = it }

                getBoolean("canTarget", false).asObservable().subscribe { canTarget = it }

                getBoolean("managePathways", false).asObservable().subscribe { managePathways = it }
            }
        }
    }
}
