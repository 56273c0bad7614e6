/*
 * Shows a RecyclerView of feed cards read from a local database cursor, while subclasses supply
 * feedType, loadFeed and loadMore. reload starts again from page 1 through loadFeed. Its callback,
 * like the loadMore callback started while binding rows near the end of the list, calls
 * updateCursor, which re-runs buildQuery and hands the new cursor to CursorUpdateRunnable on the
 * UI thread. InputFeedAdapter makes position 0 a post box when shouldShowPostBox is true and an
 * input card everywhere else. The adapter and the load callbacks change loadingMore and hasMore
 * under lock, and the LRU maps keep drafts and expanded state by input id. onStart registers with
 * EventBus and reloads after a stop, and onStop unregisters, copies drafts to BaseActivity and
 * sets paused.
 */
package app.feed

import com.squareup.phrase.Phrase
import timber.log.Timber
import org.greenrobot.eventbus.EventBus
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.callbacks.ActionClickListener2
import app.events.CommentsChangedEvent
import app.events.FeedChangedEvent
import app.events.OpenProfileEvent
import app.feed2.Tracker
import app.text.TextFormatter
import com.f2prateek.rx.preferences2.RxSharedPreferences
import app.feed2.InputRepository
import app.feed2.UserRepository
import widget.ReplyInput
import app.ui.UiHelper
import app.ui.showGradientSpinner
import app.ui.hide
import app.ui.highlightText
import app.ui.putInputProperties
import app.ui.show
import app.ui.resetSpinner
import com.telvodor.android.CursorAdapter
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.activities.PathwaysActivity
import com.telvodor.android.activities.TakeawaysActivity
import com.telvodor.android.activities.TargetsActivity
import com.telvodor.android.model.CardPretext
import com.telvodor.android.model.Comment
import com.telvodor.android.model.Input
import com.telvodor.android.model.Opportunity
import com.telvodor.android.model.Target
import com.telvodor.android.model.User
import com.telvodor.android.model.UserInput
import com.telvodor.android.services.AnalyticsEvent
import com.telvodor.android.views.ReadMoreTextView
import com.segment.analytics.Properties
import app.viewbinding.findViewHolderView as bindView
import org.apache.commons.collections4.map.LRUMap
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Local names for listener and updater classes. Where the bind code creates one per view, it
 * passes each view its own Int.
 */
private typealias InputItemClickListener = InputActionListener
private typealias FeedClickListener = ShareTutorialClickListener
private typealias PostBoxClickListener = SearchInputClickListener
private typealias PostActionInput = InputUpdater

abstract class InputFeedFragment : ReloadableListFragment()
{
    /**
     * Monitor for loadingMore and hasMore. The load callbacks take it, and so does the adapter
     * when it decides whether to fetch the next page. closeCursor locks on the fragment instead.
     */
    val lock = Any()

    /**
     * Result set the list shows. closeCursor closes it when the view is destroyed.
     */
    var cursor: Cursor? = null
    /**
     * Set in onStop. While it is true, each later onStart calls reload.
     */
    var paused = false

    /**
     * True while a loadMore request is running, so bindViewHolder starts at most one page fetch at
     * a time.
     */
    var loadingMore = false
    /**
     * Mirrors the canRecommend preference, and the subscription in onViewCreated keeps it current.
     * For a user in an org, the recommend button shows only when this is true.
     */
    @JvmField
    var canRecommend = false
    /**
     * While this is true, openTakeaways does nothing.
     */
    @JvmField
    var takeawayBlocked = false
    /**
     * Set at the end of every reload. Once it is true, reload(false) returns at once, and only
     * reload(true) runs again.
     */
    var loading = false
    /**
     * Whether another page may exist. A loadMore result sets it from its first argument, and a
     * reload result sets it back to true.
     */
    var hasMore = true
    /**
     * Page counter, which reload resets to 1.
     */
    var page = 1
    /**
     * Unsent takeaway text, keyed by input id. At most 20 entries are kept, and the least recently
     * used is dropped first. onResume takes this map from BaseActivity.takeawayDrafts and onStop
     * gives it back, so drafts outlive the fragment.
     */
    var draftComments: LRUMap<Long, String> = LRUMap(20)
    /**
     * An input id found here makes the shown takeaway text build with NoOpFunction0 instead of a
     * CommentPostAction.
     */
    val savedDrafts = LRUMap<Long, Boolean>(20)
    /**
     * Whether each input's comment text is expanded, by input id. reload clears it.
     */
    @JvmField
    val expandedState = LRUMap<Long, Boolean>(20)

    /**
     * Read from the application on every access, so a sign-in or sign-out shows on the next bind.
     */
    val currentUser: User?
        get() = TelvodorApplication.getCurrentUser()

    /**
     * Matched against the FeedType column in buildQuery. The meta-header rule in bindCursor also
     * checks it.
     */
    abstract val feedType: String

    /**
     * Sent as Location in analytics events and passed to ReplyInput. openInput compares it with
     * Feed. It defaults to feedType.
     */
    open val feedLocation: String
        get() = feedType

    /**
     * Key for the post box draft in BaseActivity.postDrafts. It is null unless a subclass
     * overrides it.
     */
    open val draftKey: Long?
        get() = null

    /**
     * True for GroupFeedFragment and its subclasses, unless overridden.
     */
    open val isPersonalFeed: Boolean
        get() = this is GroupFeedFragment

    /**
     * Shows a confirmation icon on the fragment's root view, and only for RESULT_OK. Request 2
     * shows item_assigned when the RequiredLearning extra is true and item_recommended otherwise.
     * Request 4 shows reported. Any other code, or a cancelled result, shows nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Without a view, for example after onDestroyView, there is nothing to show the icon on.
        val rootView = view ?: return

        if (requestCode == 2 && resultCode == Activity.RESULT_OK)
            UiHelper.showIcon(
                if (data?.getBooleanExtra("RequiredLearning", false) == true) R.string.item_assigned else R.string.item_recommended,
                R.drawable.complete_white_small,
                R.color.blue,
                rootView)
        else if (requestCode == 4 && resultCode == Activity.RESULT_OK)
            UiHelper.showIcon(R.string.reported, R.drawable.complete_white_small, R.color.blue, rootView)
    }

    /**
     * When true, adapter position 0 becomes the post box row.
     */
    open val shouldShowPostBox: Boolean
        get() = false

    /**
     * Re-queries the database with buildQuery and passes the new cursor and the complete flag to
     * CursorUpdateRunnable. It returns without querying when the activity is missing, finishing or
     * destroyed, or when the list is not in the view. It also returns when the query gives null.
     */
    fun updateCursor(complete: Boolean)
    {
        val activity = activity ?: return

        if (activity.isFinishing || activity.isDestroyed)
            return

        // A view that is destroyed or not yet created has no list to update.
        if (view?.findViewById<RecyclerView>(R.id.content_list) == null)
            return

        val query = buildQuery()
        val newCursor = TelvodorApplication.getDatabase().query(query) ?: return

        // The adapter is swapped on the UI thread
        activity.runOnUiThread(CursorUpdateRunnable(this, newCursor, complete))
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        closeCursor()
    }

    override fun onResume()
    {
        super.onResume()
        // Takes the drafts kept in BaseActivity, so text typed before the fragment stopped comes
        // back.
        draftComments = BaseActivity.takeawayDrafts
    }

    override fun onStop()
    {
        super.onStop()
        EventBus.getDefault().unregister(this)

        // Hands the drafts back so the next onResume, possibly in another fragment, sees them.
        BaseActivity.takeawayDrafts = draftComments

        paused = true
    }

    override fun onStart()
    {
        super.onStart()
        // Registered here and unregistered in onStop, so events arrive only while the fragment is
        // started. FeedChangedEvent is sticky, so one posted while stopped is delivered on
        // registering.
        EventBus.getDefault().register(this)

        if (paused)
            reload()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        // The layout must contain content_list, or the !! throws.
        val contentList = this.view?.findViewById<RecyclerView>(R.id.content_list)!!
        contentList.layoutManager = LinearLayoutManager(activity)
        contentList.addItemDecoration(FeedSpacingDecoration())

        // The subscription updates canRecommend on later changes, and the direct get sets it
        // straight away.
        val canRecommendPreference = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(requireActivity())).getBoolean("canRecommend", false)
        canRecommendPreference.asObservable().subscribe { canRecommend = it }
        canRecommend = canRecommendPreference.get() ?: false

        val emptyActionButton = this.view?.findViewById<FrameLayout>(R.id.empty_action)
        // The empty-state action gets FeedClickListener number 0. The view-all footer in
        // bindOpportunity uses number 1.
        emptyActionButton!!.setOnClickListener(FeedClickListener(this, 0))
    }

    /**
     * The sticky event is removed after it is handled, so the next register doesn't deliver the
     * same change again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FeedChangedEvent)
    {
        updateCursor(true)
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * A takeaway posted from a card's box is stored on its input row before this is posted, so
     * the list re-reads its cursor to show it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CommentsChangedEvent)
    {
        updateCursor(true)
    }

    /**
     * Hides the empty frame, asks loadFeed for fresh data from page 1, clears expanded states and
     * sets loading. When loading is already set and newProgress is false, the call does nothing.
     */
    override fun reload(newProgress: Boolean)
    {
        if (loading && !newProgress)
            return

        page = 1

        val contentFrame = view?.findViewById<FrameLayout>(R.id.content_empty_frame)
        if (contentFrame != null)
            contentFrame.hide()

        loadFeed(object : InputRepository.ListCallback
        {
            override fun onResult(loadMore: Boolean, added: Boolean)
            {
                synchronized (lock) {
                    // Both outcomes reset paging, so the next bind near the end of the list may
                    // fetch again.
                    hasMore = true
                    loadingMore = false
                    // Here the callback's first argument is read as loadMore and passed negated.
                    // For example, onResult(false, …) refreshes with complete = true.
                    updateCursor(!loadMore)
                }
            }

            override fun onFailure()
            {
                synchronized (lock) {
                    hasMore = true
                    loadingMore = false
                    updateCursor(true)
                }
            }
        })

        // Cleared so every card starts collapsed after the reload.
        expandedState.clear()
        loading = true
    }

    /**
     * Synchronized on the fragment instance, not on lock. A null or already closed cursor is left
     * alone.
     */
    @Synchronized
    fun closeCursor()
    {
        if (cursor != null && !cursor!!.isClosed)
            cursor!!.close()
    }

    /**
     * Joins input to user_input on inputId = RefInputId and left-joins CardPretext, so rows
     * without a pretext still appear. It keeps rows whose FeedType equals feedType and sorts them
     * by Ordering. For example, feedType Recommendation gives a query ending in WHERE
     * inputId=RefInputId AND FeedType='Recommendation' ORDER BY Ordering. Phrase needs a put for
     * every placeholder in the pattern before format, so a new placeholder needs a matching put.
     */
    open fun buildQuery(): String
    {
        val query = Phrase.from("SELECT * FROM {input_table}, {userinput_table} LEFT JOIN {recommend_table} ON {recommend_ref}={recommend_id} WHERE {input_id}={userinput_id} AND {feed_type}='{feed_type_value}' ORDER BY {ordering}")
        query.put("input_table", "input")
        query.put("userinput_table", "user_input")
        query.put("recommend_table", "CardPretext")
        query.put("input_id", "inputId")
        query.put("userinput_id", "RefInputId")
        query.put("recommend_ref", "RefCardPretext")
        query.put("recommend_id", "pk")
        query.put("feed_type", "FeedType")
        query.put("feed_type_value", feedType)
        query.put("ordering", "Ordering")
        return query.format().toString()
    }

    /**
     * Fetches the first page and reports through the callback. The callback given by reload then
     * refreshes the cursor.
     */
    abstract fun loadFeed(callback: InputRepository.ListCallback)
    /**
     * Fetches the next page. bindViewHolder calls it when a row near the end is bound.
     */
    abstract fun loadMore(callback: InputRepository.ListCallback)

    /**
     * Cursor-backed adapter. Stable ids let RecyclerView match rows by item id when the cursor
     * changes.
     */
    inner class InputFeedAdapter(cursor: Cursor) : CursorAdapter<RecyclerView.ViewHolder>(cursor)
    {
        init
        {
            setHasStableIds(true)
        }

        // Position 0 is the post box only while shouldShowPostBox is true, and every other
        // position is an input card.
        override fun getItemViewType(position: Int): Int
        {
            return if (shouldShowPostBox && position == 0) VIEW_TYPE_POST_BOX else VIEW_TYPE_INPUT
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
        {
            if (viewType == VIEW_TYPE_POST_BOX)
            {
                val postBoxView = LayoutInflater.from(parent.context).inflate(R.layout.group_post_box, parent, false)
                return PostBoxViewHolder(postBoxView)
            }
            else
            {
                val inputItemView = LayoutInflater.from(parent.context).inflate(R.layout.input_item, parent, false)
                return InputItemViewHolder(inputItemView)
            }
        }

        // Both view holders extend InputViewHolder, so the cast holds for either view type. A null
        // cursor binds nothing.
        override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, cursor: Cursor?)
        {
            val holder = viewHolder as InputViewHolder

            if (cursor != null)
            {
                synchronized (lock) {
                    // Start loading the next page when nearing the end of the list
                    if (cursor.count > 5
                        && cursor.position >= cursor.count - 5
                        && hasMore
                        && !loadingMore)
                    {
                        // lock is reentrant, so this block enters the same monitor again without
                        // blocking.
                        synchronized (lock) {
                            loadingMore = true
                        }
                        loadMore(object : InputRepository.ListCallback
                        {
                            override fun onResult(hasMore: Boolean, change: Boolean)
                            {
                                synchronized (lock) {
                                    // The first argument is taken as hasMore. False stops further
                                    // near-end fetches until a reload sets it back to true.
                                    this@InputFeedFragment.hasMore = hasMore
                                    loadingMore = false
                                }
                                updateCursor(true)
                            }

                            override fun onFailure()
                            {
                                synchronized (lock) {
                                    // A failure leaves hasMore as it was, so the next bind near
                                    // the end tries again.
                                    loadingMore = false
                                }
                                updateCursor(true)
                            }
                        })
                    }
                }
                holder.bindCursor(cursor)
            }
        }
    }

    /**
     * Common base that lets bindViewHolder hand the cursor to either row type.
     */
    abstract inner class InputViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        abstract fun bindCursor(cursor: Cursor)
    }

    /**
     * Post box row that ignores the cursor. It shows the current user's avatar, wires the box and
     * share listeners, and restores a saved post draft.
     */
    inner class PostBoxViewHolder(view: View) : InputViewHolder(view)
    {
        // The share button is this row's own: the row is bound before it joins the fragment's view.
        private val view: View get() = itemView
        private val mGroupPostBox by bindView<View>(R.id.group_post_box)
        val mEditText by bindView<EditText>(R.id.group_post_text)
        val editText get() = mEditText
        private val mAvatar by bindView<ImageView>(R.id.profile_avatar)
        val mAvatarWrapper by bindView<RelativeLayout>(R.id.profile_avatar_wrapper)
        val mProgressIndicator by bindView<ProgressBar>(R.id.group_post_progress)

        /**
         * Cleared by onPostFinished, together with restoring the avatar and the text field.
         */
        var pending: Boolean = false
        private var postWatcherAdded = false

        /**
         * Puts the box back in its idle state: avatar shown, progress hidden, text field enabled.
         */
        fun onPostFinished()
        {
            mAvatarWrapper.show()
            mProgressIndicator.hide()
            mEditText.isEnabled = true
            pending = false
        }

        override fun bindCursor(cursor: Cursor)
        {
            val user = TelvodorApplication.getCurrentUser()
            // Without a signed-in user the avatar is hidden.
            if (user == null)
            {
                mAvatarWrapper.hide()
            }
            else
            {
                mAvatarWrapper.show()
                user.loadAvatarImage(mAvatar)

                // isEngaged is nullable, and only true adds the gradient spinner.
                if (user.isEngaged == true)
                    mAvatarWrapper.showGradientSpinner()
            }

            mGroupPostBox.setOnClickListener(PostBoxClickListener(this, this@InputFeedFragment))

            mProgressIndicator.hide()

            mEditText.isEnabled = true

            // The watcher is added once per holder; a rebind keeps it.
            if (!postWatcherAdded) {
                mEditText.addTextChangedListener(object : TextWatcher
                {
                    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int)
                    {

                    }

                    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int)
                    {
                        val text = mEditText.text

                        // Whitespace-only text hides the share button and drops the draft. Other
                        // text shows the button and stores the draft, but only while the field has
                        // focus. So a draft restored by setText while unfocused is neither shown
                        // nor saved again.
                        if (text.trim().isBlank())
                        {
                            view?.findViewById<View>(R.id.share_button_container).hide()

                            // postDrafts is keyed by draftKey, so post boxes with the same key
                            // share one draft.
                            BaseActivity.postDrafts.remove(draftKey)
                        }
                        else if (mEditText.hasFocus())
                        {
                            view?.findViewById<View>(R.id.share_button_container).show()

                            BaseActivity.postDrafts[draftKey] = mEditText.text.toString()
                        }
                    }

                    override fun afterTextChanged(editable: Editable)
                    {

                    }
                })
                postWatcherAdded = true
            }

            // Set on every bind, replacing the previous focus listener.
            mEditText.onFocusChangeListener = SearchFocusChangeListener(this, this@InputFeedFragment)

            // A stored draft refills the field. With no draft the field keeps whatever text it
            // already had.
            val draft = BaseActivity.postDrafts[draftKey]
            if (draft != null)
                mEditText.setText(draft)

            val submitBox = view?.findViewById<FrameLayout>(R.id.share_button_container)
            submitBox!!.setOnClickListener(PostBoxClickListener(this@InputFeedFragment, this))
        }
    }

    /**
     * Binds one card, either an opportunity or an input with its meta header, image, buttons and
     * takeaway footer. The last bound Input, UserInput, CardPretext and first shown Comment are
     * kept in fields, and the click listeners receive this holder.
     */
    inner class InputItemViewHolder(view: View) : InputViewHolder(view)
    {
        val mRecommendComment: ReadMoreTextView by bindView(R.id.input_comment)
        val mTitle by bindView<TextView>(R.id.input_title)
        val mSource by bindView<TextView>(R.id.input_source)
        private val mImage by bindView<ImageView>(R.id.input_image)
        private val mImageBook by bindView<ImageView>(R.id.input_image_book)
        val mImageBookHolder by bindView<View>(R.id.input_image_book_holder)
        private val mImageOverlay by bindView<View>(R.id.input_image_overlay)
        private val mVideoIcon by bindView<View>(R.id.input_image_video_icon)
        val mDetailsHolder by bindView<View>(R.id.input_details_holder)
        val mSummary by bindView<TextView>(R.id.input_summary)
        val mFollowButton by bindView<View>(R.id.follow_button)
        val mFollowButtonImage by bindView<ImageView>(R.id.follow_button_image)
        val mFollowButtonText by bindView<TextView>(R.id.follow_button_text)
        val mButtons by bindView<View>(R.id.input_buttons)
        val mMarkCompleteButton by bindView<ImageView>(R.id.mark_complete_button)
        val mSaveForLaterButton by bindView<ImageView>(R.id.save_for_later_button)
        val mRecommendButton by bindView<ImageView>(R.id.recommend_button)
        val mDotsMenu by bindView<ImageView>(R.id.dots_menu)

        val mMetaHeader by bindView<View>(R.id.meta_header)
        private val mMetaAvatar by bindView<ImageView>(R.id.meta_avatar)
        val mMetaAvatarWrapper by bindView<RelativeLayout>(R.id.meta_avatar_wrapper)
        private val mMetaAvatarExclamation by bindView<TextView>(R.id.meta_avatar_text)
        private val mMetaMessage by bindView<TextView>(R.id.meta_message)

        val mOpportunityMetadata by bindView<View>(R.id.opportunity_metadata)
        val mOpportunityTypeLocation by bindView<TextView>(R.id.opportunity_type_location)
        val mOpportunitySkillMatch by bindView<TextView>(R.id.opportunity_skill_match)
        val mViewAll by bindView<View>(R.id.view_all_footer)

        val mTakeawayFooter by bindView<View>(R.id.takeaway_footer)
        private val mTakeawayCommentDivider by bindView<View>(R.id.takeaway_comment_divider)
        private val mTakeawayCommentAvatar by bindView<ImageView>(R.id.takeaway_comment_avatar)
        private val mTakeawayCommentName by bindView<TextView>(R.id.takeaway_comment_name)
        private val mTakeawayCommentDate by bindView<TextView>(R.id.takeaway_comment_time)
        val mTakeawayCommentText by bindView<TextView>(R.id.takeaway_comment_text)
        val mTakeawayCommentLike by bindView<TextView>(R.id.takeaway_comment_like)
        private val mTakeawayCommentReply by bindView<TextView>(R.id.takeaway_comment_reply)
        val mTakeawayCommentRow by bindView<View>(R.id.takeaway_comment_row)

        val mTakeawayMoreRow by bindView<View>(R.id.takeaway_more_row)
        private val mTakeawayMoreLabel by bindView<TextView>(R.id.takeaway_more_label)

        private val mTakeawayAddRow by bindView<View>(R.id.takeaway_add_row)

        /**
         * Read on every bind for isRestricted. When that is true, the takeaway footer stays
         * hidden.
         */
        @JvmField val prefs = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get())
        /**
         * Watcher on the takeaway editor and the input id it was created for. bindCursor replaces
         * it when the row is rebound to a different input.
         */
        var textWatcher: TextWatcher? = null
        private var textWatcherInputId: Long? = null

        @JvmField val feed = this@InputFeedFragment
        /**
         * Only the input path of bindCursor sets these. The opportunity path returns before
         * touching them.
         */
        @JvmField
        var input: Input? = null
        var userInput: UserInput? = null
        var cardPretext: CardPretext? = null
        var inputComment: Comment? = null

        init
        {
            // Shown once here. bindCursor never hides the dots menu, and bindOpportunity shows it
            // again.
            mDotsMenu.show()
        }

        /**
         * Initializers run in declaration order, so mTakeawayAddRow's delegate already exists when
         * this wraps it.
         */
        val takeawayEditor = ReplyInput(mTakeawayAddRow, feedLocation)

        /**
         * Completed gives a filled button, a white icon, a hidden save button and a submarine
         * title. Not completed gives a bordered button, an ebony icon and title, and a shown save
         * button. bindCursor calls this after setting up the save button, so for completable
         * inputs it decides the save button's final visibility. Without a live activity nothing
         * changes.
         */
        fun setMarkCompleteState(complete: Boolean)
        {
            val activity = activity ?: return

            if (activity.isFinishing || activity.isDestroyed)
                return

            if (complete)
            {
                mMarkCompleteButton.background = ContextCompat.getDrawable(activity, R.drawable.button_active)
                mMarkCompleteButton.setColorFilter(ContextCompat.getColor(activity, com.telvodor.android.R.color.white))
                mSaveForLaterButton.hide()
                mTitle.setTextColor(ContextCompat.getColor(activity, R.color.submarine))
            }
            else
            {
                mMarkCompleteButton.background = ContextCompat.getDrawable(activity, R.drawable.simple_border)
                mMarkCompleteButton.setColorFilter(ContextCompat.getColor(activity, R.color.ebony))
                mSaveForLaterButton.show()
                mTitle.setTextColor(ContextCompat.getColor(activity, R.color.ebony))
            }
        }

        /**
         * Following gives the filled button with a white check and the following label. Otherwise
         * the button is bordered with an ebony plus and the follow label.
         */
        fun setFollowState(following: Boolean)
        {
            val activity = activity ?: return

            if (activity.isFinishing || activity.isDestroyed)
                return

            if (following)
            {
                mFollowButtonText.setText(R.string.following)
                mFollowButtonText.setTextColor(ContextCompat.getColor(activity, com.telvodor.android.R.color.white))
                mFollowButtonImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_check_mark))
                mFollowButtonImage.setColorFilter(ContextCompat.getColor(activity, com.telvodor.android.R.color.white))
                mFollowButton.background = ContextCompat.getDrawable(activity, R.drawable.button_active)
            }
            else
            {
                mFollowButtonText.setText(R.string.follow)
                mFollowButtonText.setTextColor(ContextCompat.getColor(activity, R.color.ebony))
                mFollowButtonImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_plus))
                mFollowButtonImage.setColorFilter(ContextCompat.getColor(activity, R.color.ebony))
                mFollowButton.background = ContextCompat.getDrawable(activity, R.drawable.simple_border)
            }
        }

        /**
         * Only the save button's background and tint change. Whether it is shown is decided
         * elsewhere.
         */
        fun setSaveState(saved: Boolean)
        {
            val activity = activity ?: return

            if (activity.isFinishing || activity.isDestroyed)
                return

            if (saved)
            {
                mSaveForLaterButton.background = ContextCompat.getDrawable(activity, R.drawable.button_active)
                mSaveForLaterButton.setColorFilter(ContextCompat.getColor(activity, com.telvodor.android.R.color.white))
            }
            else
            {
                mSaveForLaterButton.background = ContextCompat.getDrawable(activity, R.drawable.simple_border)
                mSaveForLaterButton.setColorFilter(ContextCompat.getColor(activity, R.color.ebony))
            }
        }

        /**
         * Null or empty leaves the summary and details holder hidden, as bindCursor left them.
         * Otherwise the text goes through TextFormatter when a context exists, and is shown raw
         * when not.
         */
        fun setSummary(summary: String?)
        {
            if (summary?.isNotEmpty() != true)
                return

            mDetailsHolder.show()

            val context = context
            mSummary.text = if (context != null) TextFormatter.format(context, summary) else summary
            mSummary.show()
        }

        fun setLikeState(liked: Boolean)
        {
            // Liked text is blue and unliked text is submarine.
            mTakeawayCommentLike.text = if (liked) getString(R.string.liked) else getString(R.string.like)
            mTakeawayCommentLike.setTextColor(resources.getColor(if (liked) R.color.blue else R.color.submarine))
        }

        /**
         * Holders are reused, so every optional view is hidden first and each branch below shows
         * only what this row needs. A new optional view belongs in this reset list too.
         */
        override fun bindCursor(cursor: Cursor)
        {
            mImage.hide()
            mImageBook.hide()
            mImageBookHolder.hide()
            mImageOverlay.hide()
            mVideoIcon.hide()
            mSummary.hide()
            mRecommendComment.hide()
            mDetailsHolder.hide()
            mMetaHeader.hide()
            mOpportunityMetadata.hide()
            mTakeawayFooter.hide()
            mSource.hide()
            mButtons.hide()
            mSaveForLaterButton.hide()
            mRecommendButton.hide()
            mMarkCompleteButton.hide()
            mFollowButton.hide()

            // Opportunity rows skip input parsing, the meta header and the listeners at the end.
            if (Opportunity.isOpportunity(cursor))
            {
                val opportunity = Opportunity.buildFromCursor(cursor)
                bindOpportunity(opportunity, false)
                return
            }

            // If either model can't be built from the row, the card stays fully hidden and keeps
            // the listeners from its previous bind.
            val input = Input.buildFromCursor(cursor) ?: return
            val userInput = UserInput.buildFromCursor(cursor) ?: return

            this.input = input
            this.userInput = userInput
            // Cleared first, so a reused holder doesn't keep the previous row's pretext when this
            // row has no cardPretextRef.
            cardPretext = null

            if (userInput.cardPretextRef != null)
                cardPretext = CardPretext.buildFromCursor(cursor)

            val reasonForDisplay = input.reasonForDisplay
            if (TextUtils.isEmpty(reasonForDisplay))
            {
                mMetaHeader.hide()
            }
            else
            {
                mMetaHeader.show()

                mMetaAvatarWrapper.hide()
                mMetaAvatarExclamation.hide()

                val name = cardPretext?.name
                val pretext = cardPretext
                val feedType = feedType
                // Show who the card comes from unless the source already explains it
                val showReason = listOf("Recommendation", "Assignments", "DueSoon", "Overdue").contains(feedType)
                    || !(input.source?.contains("Recommended") == true
                    || input.source?.contains("pathway") == true
                    || input.source?.contains("queue") == true && pretext == null
                    || input.source?.contains("Trending") == true && pretext == null
                    || input.source?.contains("job roles") == true
                    || input.source?.contains("MoreLikeThis") == true)

                // Starts as the plain reason. With a name, the reason gets the name highlighted,
                // plus the avatar when a picture exists. Without one, a required-learning card
                // shows the exclamation badge instead.
                var message: CharSequence? = reasonForDisplay
                if (showReason && name != null)
                {
                    val picture = cardPretext?.picture
                    if (picture != null)
                    {
                        mMetaAvatarWrapper.show()
                        User.loadAvatarImage(picture, name, mMetaAvatar)
                        mMetaAvatarWrapper.resetSpinner(cardPretext?.isEngaged)
                    }

                    message = reasonForDisplay?.highlightText(name)
                }
                else if (input.isRequiredLearning)
                {
                    mMetaAvatarExclamation.show()
                }

                mMetaMessage.text = message
            }

            // These are set even when the meta header is hidden.
            mMetaAvatar.setOnClickListener(InputItemClickListener(this, 0))
            mMetaMessage.setOnClickListener(InputItemClickListener(this, 8))

            // An opportunity referenced from an input row keeps the meta header just bound. It
            // adds the view-all footer only when the user input's cardSet is true.
            if (Opportunity.isOpportunityReference(cursor))
            {
                bindOpportunity(Opportunity.buildFromCursor(cursor), this.userInput?.cardSet == true)
                return
            }

            mViewAll.hide()

            if (!TextUtils.isEmpty(input.comment))
            {
                mRecommendComment.show()

                // Restores this input's expanded state. Since reload clears the map, cards
                // collapse after a refresh.
                mRecommendComment.expanded = expandedState.get(input.inputId) == true

                val context = context
                // Without a context the raw comment is shown.
                val html = if (context != null) TextFormatter.format(context, input.comment ?: "") else null
                mRecommendComment.text = html ?: input.comment
                mRecommendComment.onExpanded = InputUpdater(this@InputFeedFragment, input, 0)
            }

            val title = input.title
            if (title != null && title.isNotEmpty())
            {
                mTitle.show()
                mTitle.text = title
                mTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.ebony))
            }
            else
            {
                mTitle.hide()
            }

            // Books draw into the book image and show its holder, and every other input uses the
            // plain image.
            val image = if (input.isBook) mImageBook.also { mImageBookHolder.show() } else mImage
            val url = input.imageUrl
            if (url != null && url.isNotEmpty())
            {
                val finalImage = image
                // The image and details holder appear only once the thumbnail loads. On error the
                // book holder is hidden and the summary is shown in its place.
                input.loadThumbnail(finalImage, object : com.squareup.picasso.Callback
                {
                    override fun onSuccess()
                    {
                        val inputType = input.inputType
                        mDetailsHolder.show()
                        finalImage.show()
                        // Video inputs also get the play icon and the overlay.
                        if ("Video" == inputType)
                        {
                            mVideoIcon.show()
                            mImageOverlay.show()
                        }
                    }

                    override fun onError(e: Exception?)
                    {
                        mImageBookHolder.hide()
                        setSummary(input.summary)
                    }
                })
            }
            else
            {
                mImageBookHolder.hide()
                setSummary(input.summary)
            }

            if (input.sourceString.isNotEmpty())
            {
                mSource.show()
                mSource.text = input.sourceString
            }

            if (input.canSave())
            {
                mSaveForLaterButton.show()
                setSaveState(input.isQueued == true)
            }

            if (input.canRecommend())
            {
                val currentUser = currentUser
                // Shown to anyone not in an org, and to org members only when canRecommend is
                // true. For example, with no current user it shows, and for an org member with
                // canRecommend false it hides.
                if (currentUser?.isInOrg != true || canRecommend)
                {
                    mRecommendButton.show()
                }
                else
                {
                    mRecommendButton.hide()
                }
            }

            // Group feed updates get no action buttons.
            if (!input.isGroupFeedUpdate)
            {
                mButtons.show()

                // Completable inputs show mark-complete. Other inputs show the follow button only
                // for Pathway, which uses isEnrolled, and Target, which uses isFollowing, and hide
                // it for every other type. The !! needs that flag to be non-null.
                if (input.canComplete())
                {
                    setMarkCompleteState(input.isCompleted == true)
                    mMarkCompleteButton.show()
                }
                else
                {
                    mFollowButton.show()
                    if (TextUtils.equals(input.inputType, "Pathway"))
                    {
                        setFollowState(input.isEnrolled!!)
                        mFollowButton.setOnClickListener(InputItemClickListener(this, 9))
                    }
                    else if (TextUtils.equals(input.inputType, "Target"))
                    {
                        setFollowState(input.isFollowing!!)
                        mFollowButton.setOnClickListener(InputItemClickListener(this, 10))
                    }
                    else
                    {
                        mFollowButton.hide()
                    }
                }
            }
            // The footer needs isRestricted off and an input that allows takeaways.
            if (!prefs.getBoolean("isRestricted", false) && input.canTakeaway())
            {
                mTakeawayFooter.show()

                val currentUser = currentUser
                val currentInput = this.input
                if (currentUser != null && currentInput != null)
                {
                    // With no comments, both the comment row and the more row are hidden.
                    if (currentInput.comments == null || currentInput.comments!!.isEmpty())
                    {
                        mTakeawayCommentRow.hide()
                        mTakeawayMoreRow.hide()
                    }
                    else
                    {
                        val comments = currentInput.comments
                        if (comments != null)
                        {
                            val firstComments = comments[0]
                            // Counts takeaways beyond the one shown. For example, a
                            // totalTakeawayCount of 4 puts 3 in the view-more label, and 1 hides
                            // the row.
                            val moreCount = currentInput.totalTakeawayCount() - 1
                            if (moreCount > 0)
                            {
                                mTakeawayMoreRow.show()
                                val text = itemView.context
                                    .resources
                                    .getText(R.string.takeaway_view_more)
                                val phrase = Phrase.from(text)
                                phrase.put("count", moreCount)
                                mTakeawayMoreLabel.text = phrase.format()
                            }
                            else
                            {
                                mTakeawayMoreRow.hide()
                            }
                            val feed = firstComments.Feed
                            // Only the first feed entry of the first comment is shown, and only
                            // when it isn't flagged inappropriate. Otherwise both rows hide and
                            // inputComment is cleared.
                            if (feed != null && feed.isNotEmpty() && feed[0].IsInappropriate != true)
                            {
                                val inputComment = feed[0]
                                this.inputComment = inputComment

                                val profileImage = inputComment.ProfileImage
                                if (profileImage != null)
                                    User.loadAvatarImage(profileImage, inputComment.displayName ?: "", mTakeawayCommentAvatar)

                                mTakeawayCommentName.text = inputComment.displayName
                                mTakeawayCommentDate.text = inputComment.DateAdded
                                // LinkMovementMethod makes links in the comment text respond to
                                // taps.
                                mTakeawayCommentText.movementMethod = LinkMovementMethod()

                                if (savedDrafts.get(currentInput.inputId) == null)
                                    mTakeawayCommentText.text = inputComment.getComment(CommentPostAction(this@InputFeedFragment, this, inputComment, currentInput))
                                else
                                    mTakeawayCommentText.text = inputComment.getComment(NoOpFunction0)

                                setLikeState(inputComment.FavoritedByUser == true)

                                mTakeawayCommentDivider.show()
                                mTakeawayCommentRow.show()
                            }
                            else
                            {
                                this.inputComment = null
                                mTakeawayCommentRow.hide()
                                mTakeawayMoreRow.hide()
                            }
                        }
                    }
                    // The editor appears only when both the user and the input allow takeaways.
                    if (currentInput.userCanTakeaway() && currentInput.canTakeaway())
                    {
                        takeawayEditor.container.show()
                        takeawayEditor.input = this.input
                        takeawayEditor.isPrivate = currentUser.isPrivateUser()
                        val draft = draftComments.get(currentInput.inputId)
                        val textView = takeawayEditor.editText
                        // A watcher kept from another card is removed before the draft is set, so
                        // that card's draft stays and typing here goes to the current card's input.
                        if (textWatcherInputId != currentInput.inputId)
                        {
                            textWatcher?.let { textView.removeTextChangedListener(it) }
                            textWatcher = null
                            textWatcherInputId = currentInput.inputId
                        }
                        // An empty string is set when there is no draft, so text from a previous
                        // card doesn't carry over.
                        if (draft != null)
                            textView.setText(draft)
                        else
                            textView.setText("")

                        // A new InputTextWatcher for this input is attached only after the text is
                        // set. When the input changed, the setText above therefore doesn't reach
                        // the new watcher.
                        if (textWatcher == null)
                        {
                            textWatcher = InputTextWatcher(this@InputFeedFragment, currentInput)
                            textView.addTextChangedListener(textWatcher)
                        }
                    }
                    else
                    {
                        takeawayEditor.container.hide()
                    }
                }
            }

            // Set on every input bind, even for views that stay hidden, and each view gets its own
            // number.
            mTakeawayCommentLike.setOnClickListener(InputItemClickListener(this, 11))
            mTakeawayCommentRow.setOnClickListener(InputItemClickListener(this, 12))
            mTakeawayMoreRow.setOnClickListener(InputItemClickListener(this, 13))
            mTakeawayCommentText.setOnClickListener(InputItemClickListener(this, 14))
            mTakeawayCommentReply.setOnClickListener(InputItemClickListener(this, 15))

            mMarkCompleteButton.setOnClickListener(InputItemClickListener(this, 1))
            mSaveForLaterButton.setOnClickListener(InputItemClickListener(this, 2))
            mRecommendButton.setOnClickListener(InputItemClickListener(this, 3))
            mDotsMenu.setOnClickListener(InputItemClickListener(this, 4))
            mDetailsHolder.setOnClickListener(InputItemClickListener(this, 5))

            mTitle.setOnClickListener(InputItemClickListener(this, 6))
            mSource.setOnClickListener(InputItemClickListener(this, 7))
        }

        /**
         * Logs an Impressed event with the feed location. It then fills the title, skill match,
         * type and location, and summary, and shows the button row with only the dots menu.
         * Finally it wires the opportunity listeners numbered 0 to 3. The opportunity must not be
         * null, because the !! throws.
         */
        fun bindOpportunity(opportunity: Opportunity?, showViewAll: Boolean)
        {
            val properties = opportunity!!.analyticsProperties
            properties["Location"] = feedLocation
            Tracker.track(AnalyticsEvent.Impressed, properties)

            val context = itemView.context

            val title = opportunity.title
            if (title == null || title.isBlank())
            {
                mTitle.hide()
            }
            else
            {
                mTitle.show()
                mTitle.text = title
                mTitle.setTextColor(ContextCompat.getColor(context, R.color.ebony))
            }

            // Hidden first. Either label below shows it again.
            mOpportunityMetadata.hide()

            val tags = opportunity.Tags
            val user = UserRepository.getCurrentUser()
            val userTags = user?.tagNames

            // Without opportunity tags or a user tag list, the match label stays hidden.
            if (tags == null || tags.isEmpty() || userTags == null)
            {
                mOpportunitySkillMatch.hide()
            }
            else
            {
                val total = tags.size
                val tagNames = tags.map { it.displayName }
                // Tag display names are compared with the user's tag names. intersect returns a
                // set, so a duplicate name counts once.
                val matching = userTags.intersect(tagNames).size

                mOpportunitySkillMatch.show()
                mOpportunityMetadata.show()

                val phrase = Phrase.from(getString(R.string.matching_skills_number))
                phrase.put("count", matching.toString())
                phrase.put("total", total.toString())
                mOpportunitySkillMatch.text = phrase.format().toString()

                // For example, 7 of 10 matching gives 0.7 and green, 5 of 10 gives 0.5 and blue,
                // and 4 of 10 gives black on the plain background.
                val percent = matching.toFloat() / total

                if (percent >= 0.7)
                {
                    mOpportunitySkillMatch.setBackgroundResource(R.drawable.skill_count_background_green)
                    mOpportunitySkillMatch.setTextColor(ContextCompat.getColor(context, R.color.skills_text_green))
                }
                else if (percent >= 0.5)
                {
                    mOpportunitySkillMatch.setBackgroundResource(R.drawable.skill_count_background_blue)
                    mOpportunitySkillMatch.setTextColor(ContextCompat.getColor(context, R.color.skills_text_blue))
                }
                else
                {
                    mOpportunitySkillMatch.setBackgroundResource(R.drawable.skill_count_background)
                    mOpportunitySkillMatch.setTextColor(ContextCompat.getColor(context, R.color.black))
                }
            }

            val type = opportunity.Type?.NameWithSpaces
            val location = opportunity.locationName

            // Null and blank are treated alike. With neither value the label hides, with one that
            // value shows alone, and with both the opportunity_type_location pattern joins them.
            if (type?.isBlank() != false && location?.isBlank() != false)
            {
                mOpportunityTypeLocation.hide()
            }
            else if (type?.isBlank() != false)
            {
                mOpportunityTypeLocation.show()

                mOpportunityMetadata.show()

                mOpportunityTypeLocation.text = location
            }
            else if (location?.isBlank() != false)
            {
                mOpportunityTypeLocation.show()

                mOpportunityMetadata.show()

                mOpportunityTypeLocation.text = type
            }
            else
            {
                mOpportunityTypeLocation.show()

                mOpportunityMetadata.show()

                val phrase = Phrase.from(getString(R.string.opportunity_type_location))
                phrase.put("type", type)
                phrase.put("location", location)
                mOpportunityTypeLocation.text = phrase.format()
            }

            setSummary(opportunity.description)

            mMarkCompleteButton.hide()
            mSaveForLaterButton.hide()
            mRecommendButton.hide()
            mDotsMenu.show()
            mTakeawayFooter.hide()
            mButtons.show()

            // True only for opportunity references whose card is in a set. Plain opportunity rows
            // pass false.
            if (showViewAll)
            {
                mViewAll.show()
                mViewAll.setOnClickListener(FeedClickListener(this@InputFeedFragment, 1))
            }
            else
            {
                mViewAll.hide()
            }

            // The opportunity listeners replace the input listeners a previous bind may have set
            // on these views.
            mDotsMenu.setOnClickListener(ActionClickListener2(this, this@InputFeedFragment, opportunity))
            mDetailsHolder.setOnClickListener(OpportunityClickListener(this, opportunity, 0))
            mTitle.setOnClickListener(OpportunityClickListener(this, opportunity, 1))
            mSource.setOnClickListener(OpportunityClickListener(this, opportunity, 2))
            mOpportunityMetadata.setOnClickListener(OpportunityClickListener(this, opportunity, 3))
        }

        /**
         * Sends Content Clicked for every tap on an input card, then stops if the input can't be
         * navigated to. Otherwise it sends Content Viewed, plus Content Impressed in the Feed
         * location. It then opens the pathway or target screen or a YouTube intent, or runs
         * InputUpdater with 1.
         */
        fun openInput()
        {
            val input = input ?: return

            val info = Properties()
            // bindCursor sets userInput together with input, so it is non-null whenever input is.
            putInputProperties(info, userInput!!.inputId)
            info["Location"] = feedLocation

            Tracker.sendEvent("Content Clicked", info)

            if (!input.canNavigate())
                return

            Tracker.sendEvent("Content Viewed", info)
            if (feedLocation == "Feed")
            {
                Tracker.sendEvent("Content Impressed", info)
            }

            val openLink = PostActionInput(this@InputFeedFragment, input, 1)

            when
            {
                input.isPathway ->
                {
                    val intent = Intent(activity, PathwaysActivity::class.java)
                    intent.putExtra("pathway", this.input)
                    startActivity(intent)
                    activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.stay)
                }
                input.isTarget ->
                {
                    val intent = Intent(activity, TargetsActivity::class.java)
                    intent.putExtra("target", Target.buildFromInput(input))
                    startActivity(intent)
                    activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.stay)
                }
                // With a YouTube id the vnd.youtube scheme is used, and without one the input's
                // url. If no app handles the intent, the InputUpdater fallback runs.
                input.isYouTubeVideo ->
                {
                    val id = input.youTubeId
                    if (TextUtils.isEmpty(id))
                    {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(input.url))
                        try
                        {
                            startActivity(intent)
                        }
                        catch (ouch: ActivityNotFoundException)
                        {
                            openLink.run()
                        }

                    }
                    else
                    {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$id"))
                        try
                        {
                            startActivity(intent)
                        }
                        catch (ouch: ActivityNotFoundException)
                        {
                            openLink.run()
                        }

                    }
                }
                else -> openLink.run()
            }
        }

        /**
         * Logs Clicked with the feed location, then opens the opportunity's page path in the
         * activity's web view. A null activity skips the web view.
         */
        fun openOpportunity(opportunity: Opportunity?)
        {
            val properties = opportunity!!.analyticsProperties
            properties["Location"] = feedLocation
            Tracker.track(AnalyticsEvent.Clicked, properties)
            (activity as BaseActivity?)?.openWebView(
                "/opportunities#/opportunity/${opportunity.opportunityId}", "")
        }

        /**
         * Passes the last bound input to TakeawaysActivity.
         */
        fun openTakeaways()
        {
            if (takeawayBlocked)
                return

            val intent = Intent(activity, TakeawaysActivity::class.java)
            intent.putExtra("input", input)
            startActivity(intent)
        }

        /**
         * Builds a User from the card's pretext and writes it to the user table before posting
         * OpenProfileEvent. Without a pretext or a profile id, nothing is written or posted.
         */
        fun saveUser()
        {
            val presence = cardPretext ?: return
            val userId = presence.userProfileId ?: return
            val user = User()
            user.picture = presence.picture
            user.vanityUrl = presence.vanityUrl
            user.name = presence.name
            user.userProfileId = userId
            user.userProfileKey = presence.userProfileKey

            val database = TelvodorApplication.getDatabase()
            val transaction = database.newTransaction()
            try
            {
                Timber.d("Saving user with orgId: %s", user.OrgId)
                // The insert with CONFLICT_IGNORE followed by the update by UserProfileId writes
                // the row whether or not it already exists.
                database.insert("user", user.contentValues, SQLiteDatabase.CONFLICT_IGNORE)
                database.update("user", user.contentValues, "UserProfileId=?", user.UserProfileId)
                transaction.markSuccessful()
            }
            finally
            {
                // end runs whether or not the writes succeed. markSuccessful is reached only when
                // both do.
                transaction.end()
            }

            EventBus.getDefault().post(OpenProfileEvent(userId))
        }
    }

    /**
     * Adds top spacing above the first item and bottom spacing below the last. For example, with
     * 10 items these are positions 0 and 9. A single item gets only the top spacing, because the
     * first branch wins.
     */
    inner class FeedSpacingDecoration : RecyclerView.ItemDecoration()
    {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
        {
            val itemPosition = parent.getChildAdapterPosition(view)
            if (itemPosition == 0)
                outRect.top = resources.getDimensionPixelSize(R.dimen.input_spacing_top)
            else if (itemPosition == state.itemCount - 1)
                outRect.bottom = resources.getDimensionPixelSize(R.dimen.input_spacing_bottom)
        }
    }

    companion object
    {
        // View types returned by getItemViewType and checked in onCreateViewHolder.
        private const val VIEW_TYPE_INPUT = 1
        private const val VIEW_TYPE_POST_BOX = 2

        val NO_FLAGS = 0
    }
}
