/*
 * Shows the takeaways (comments) attached to an Input and their replies as a single vertical list,
 * with a reply box for users allowed to add takeaways. onCreate reads the Input from the intent
 * and sets up the RecyclerView and TakeawayAdapter. If the Input has no url, it first fetches the
 * full Input from the API on an io thread, stores it and posts TakeawaysTask to the UI thread;
 * otherwise it runs the task at once. rebuildRows flattens the first comment's feed into rows,
 * which the adapter reads to pick a normal or inappropriate cell per row. A returned report result
 * flags the matching row, saves the Input and posts an event.
 */
package com.telvodor.android.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.BaseTelvodorActivity
import app.callbacks.CallbackDispatcher4
import app.callbacks.ClickActionListener
import app.callbacks.TakeawayClickHandler
import app.callbacks.TakeawaysTask
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Comment
import com.telvodor.android.model.Input
import com.telvodor.android.model.User
import app.dispatch.EventBusHelper
import app.feed2.ContentTask
import java.util.Locale
import kotlinx.android.synthetic.main.activity_takeaways.*
import app.viewbinding.findViewHolderView as bindView
import io.reactivex.disposables.Disposable
import rx.Subscription
import org.greenrobot.eventbus.EventBus
import rx.schedulers.Schedulers
import org.apache.commons.collections4.map.LRUMap
import app.ui.UiHelper
import app.ui.hide
import app.ui.show
import widget.ReplyInput

class TakeawaysActivity : BaseTelvodorActivity() {
    /**
     * Null until onCreate creates it; rebuildRows uses a safe call, so rebuilding earlier only
     * skips the refresh.
     */
    var adapter: TakeawayAdapter? = null

    /**
     * rebuildRows resets or hides it; focusReplyInput dereferences it with !!, so it must be set
     * whenever the Input lets the user add takeaways.
     */
    var replyInput: ReplyInput? = null
    /**
     * Set from the "input" intent extra in onCreate and replaced by the loaded Input when one is
     * fetched.
     */
    @JvmField
    var input: Input? = null

    var pendingDisposable: Disposable? = null

    /**
     * Holds the API request started in onCreate; onDestroy unsubscribes it so the load callback
     * stops after the activity ends.
     */
    private var pendingSubscription: Subscription? = null

    /**
     * The adapter's only data source; rebuildRows clears and refills it, and every position the
     * adapter uses indexes into it.
     */
    val rows = mutableListOf<TakeawayRow>()
    /**
     * Capacity 100: adding a 101st id evicts the least recently used one, and that comment then
     * goes through the callback path in bind again.
     */
    val loadedCommentIds = LRUMap<Int, Boolean>(100)

    /**
     * One-shot flag: focusReplyInput clears it on its first call, even when that call then returns
     * early, so the keyboard is requested at most once.
     */
    var shouldFocusInput: Boolean = true

    /**
     * Example: a feed of A (replies a1, a2) and B (no replies) gives rows A, a1, a2, B. Only
     * comments[0]'s feed is used; other comments are ignored.
     */
    fun rebuildRows() {
        val replyInput = replyInput
        val input = input

        if (replyInput != null && input != null && input.userCanTakeaway()) {
            replyInput.replyTo = null
            replyInput.container.visibility = View.VISIBLE
            replyInput.editText.setText("")
            // True only when a current user exists and isPrivateUser() returns true; a null user
            // counts as not private.
            replyInput.isPrivate = TelvodorApplication.getCurrentUser()?.isPrivateUser() == true
        } else {
            replyInput?.container?.visibility = View.GONE
        }

        // Cleared before the try, so the early returns leave an empty list, and the finally block
        // still refreshes the adapter on those returns.
        rows.clear()
        try {
            val comments = input?.comments
            if (comments == null || comments.isEmpty()) {
                // The reply box is focused only when there is nothing to show yet.
                focusReplyInput()
                return
            }
            val mainComment = comments[0]
            val takeaways = mainComment.feed
            if (takeaways == null || takeaways.isEmpty()) {
                focusReplyInput()
                return
            }

            // Each takeaway is followed by its replies
            for (takeaway in takeaways) {
                rows.add(TakeawayRow(takeaway))
                // A takeaway with null replies adds just its own row.
                val replies = takeaway.replies ?: continue
                for (reply in replies) {
                    rows.add(TakeawayRow(reply))
                }
            }
        } finally {
            adapter?.notifyDataSetChanged()
        }
    }

    fun focusReplyInput() {
        if (!shouldFocusInput) return
        shouldFocusInput = false

        val input = input ?: return
        if (!input.userCanTakeaway()) return
        // Safe to reach only after the userCanTakeaway check above; rebuildRows shows the box in
        // the same case.
        val replyInput = replyInput!!

        val editText = replyInput.editText
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        editText.requestFocus()
        inputMethodManager.showSoftInput(editText, 0)
    }

    /**
     * Handles only request code 7 with RESULT_OK. The snackbar is shown before the extra is read,
     * so it appears even when the "takeaway" extra or its id is missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(!isFinishing && !isDestroyed && requestCode == 7 && resultCode == Activity.RESULT_OK) {
            UiHelper.showIconSnackbar(R.string.reported, R.drawable.complete_white_small, R.color.blue, toolbar)
            val extraTakeaway = data?.getParcelableExtra<Comment>("takeaway") ?: return

            val input = input
            val takeawayId = extraTakeaway.id ?: return
            val allComments = input!!.comments
            if (allComments == null || allComments.isEmpty()) return
            val feed = allComments[0].feed
            if (feed == null || feed.isEmpty()) return

            // Flag the reported takeaway or reply, then persist and notify
            feedLoop@ for (takeaway in feed) {
                if (takeawayId == takeaway.id) {
                    takeaway.isInappropriate = true
                    break
                }
                val replies = takeaway.replies
                if (replies != null && replies.isNotEmpty()) {
                    for (reply in replies) {
                        if (takeawayId == reply.id) {
                            reply.isInappropriate = true
                            break@feedLoop
                        }
                    }
                }
            }
            // Runs whether or not a match was found, saving the Input and posting to the default
            // EventBus.
            input.updateDb()
            EventBusHelper.postEvent(EventBus.getDefault())
        }
    }

    /**
     * Without an "input" extra it returns right after setContentView, leaving the toolbar, adapter
     * and list unset.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_takeaways)

        val input = intent.getParcelableExtra<Input>("input") ?: return
        this.input = input

        setSupportActionBar(toolbar)
        val toolbar = toolbar
        setupToolbar(toolbar)

        adapter = TakeawayAdapter()

        findViewById<RecyclerView>(R.id.takeaway_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.takeaway_list).adapter = adapter

        val displayTask = TakeawaysTask(this, 0)
        if (input.url == null) {
            val inputType = input.inputType
            val inputId = input.inputId

            // The subscription observes on an io thread, so the display task must be posted to the
            // UI thread with runOnUiThread.
            val onInputLoaded = { newInput : Input ->
                this.input = newInput
                runOnUiThread(displayTask)
            }
            // Load errors are ignored; the screen stays as it was.
            val onError = {}

            // The request is made only when both type and id are present; otherwise nothing is
            // loaded or run. Locale.ROOT keeps the lowercased type the same on every device
            // locale.
            if (!inputType.isNullOrEmpty() && inputId != null) {
                pendingSubscription =
                        Api.createApiService().getInput(inputType.toLowerCase(Locale.ROOT), inputId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(ContentTask(onInputLoaded, inputType, inputId, onError), CallbackDispatcher4(inputType, inputId, onError))
            }
        } else {
            // With a url the Input is already complete, so the task runs at once on the main
            // thread.
            displayTask.run()
        }
    }

    /**
     * A reply is told apart from a top-level takeaway only by a non-null parentId.
     */
    class TakeawayRow(val mComment: Comment)

    abstract class BaseTakeawayHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(takeawayRow: TakeawayRow)
    }

    /**
     * Shown in place of a flagged comment; the shim indents replies and the label wording differs
     * for replies.
     */
    inner class InappropriateViewHolder(view: View) : BaseTakeawayHolder(view) {
        private val mReplyShim: View by bindView(R.id.takeaway_reply_shim)
        private val mInappropriateLabel: TextView by bindView(R.id.takeaway_inappropriate_label)

        override fun bind(takeawayRow: TakeawayRow) {
            if (takeawayRow.mComment.parentId == null) {
                hide(mReplyShim)
                mInappropriateLabel.setText(R.string.inappropriate_comment)
            } else {
                show(mReplyShim)
                mInappropriateLabel.setText(R.string.inappropriate_reply)
            }
        }
    }

    inner class TakeawayViewHolder(view: View) : BaseTakeawayHolder(view) {
        private val mReplyShim: View by bindView(R.id.takeaway_reply_shim)
        private val mTakeawayCommentAvatar: ImageView by bindView(R.id.takeaway_comment_avatar)
        private val mTakeawayCommentName: TextView by bindView(R.id.takeaway_comment_name)
        private val mTakeawayCommentDate: TextView by bindView(R.id.takeaway_comment_time)
        val mTakeawayCommentText: TextView by bindView(R.id.takeaway_comment_text)
        val mTakeawayCommentLike: TextView by bindView(R.id.takeaway_comment_like)
        private val mTakeawayCommentReply: TextView by bindView(R.id.takeaway_comment_reply)
        private val mTakeawayCommentEdit: TextView by bindView(R.id.takeaway_comment_edit)

        val mMenuButton: View by bindView(R.id.takeaway_menu_touch_area)

        /**
         * Set on every bind so the click handlers given this holder act on the comment currently
         * shown.
         */
        @JvmField
        var comment: Comment? = null

        fun updateLikeState(isLiked: Boolean) {
            mTakeawayCommentLike.text = getString(if (isLiked) R.string.liked else R.string.like)
            mTakeawayCommentLike.setTextColor(resources.getColor (if(isLiked) R.color.blue else R.color.submarine))
        }

        /**
         * Recycled holders get every view and listener reset here, so bind must set each one
         * rather than rely on earlier state.
         */
        override fun bind(takeawayRow: TakeawayRow) {
            val takeaway = takeawayRow.mComment
            this.comment = takeaway
            val isReply = takeaway.parentId != null

            mReplyShim.visibility = if (isReply) View.VISIBLE else View.GONE
            // Replies get the indent shim but no reply button, so replies are only one level deep.
            mTakeawayCommentReply.visibility = if (isReply) View.GONE else View.VISIBLE

            // A null IsOwner counts as not owner.
            mTakeawayCommentEdit.visibility = if (takeaway.IsOwner == true) View.VISIBLE else View.GONE
            mMenuButton.visibility = View.VISIBLE

            // The avatar is loaded only when ProfileImage is non-null, with an empty name when
            // displayName is null.
            takeaway.ProfileImage?.let { imageUrl ->
                User.loadAvatarImage(imageUrl, takeaway.displayName ?: "", mTakeawayCommentAvatar)
            }

            mTakeawayCommentName.text = takeaway.displayName
            mTakeawayCommentDate.text = takeaway.DateAdded

            // Lets links in the comment text be tapped.
            mTakeawayCommentText.movementMethod = LinkMovementMethod()
            val commentId = takeaway.id
            // The first time an id is seen, getComment gets a callback that sets the text again
            // once it is ready and records the id; later binds use getComment(null) directly.
            if (loadedCommentIds[commentId] == null) {
                // Once the comment content is ready, show it again and remember it as loaded
                mTakeawayCommentText.text = takeaway.getComment {
                    mTakeawayCommentText.text = takeaway.getComment(null)
                    loadedCommentIds[commentId] = true
                }
            } else {
                mTakeawayCommentText.text = takeaway.getComment(null)
            }

            // A null FavoritedByUser shows as not liked.
            updateLikeState(takeaway.FavoritedByUser == true)

            // New listeners are created on each bind, each holding this holder and an action code.
            mTakeawayCommentLike.setOnClickListener(TakeawayClickHandler(this, 0))
            mTakeawayCommentReply.setOnClickListener(TakeawayClickHandler(this, 1))
            mTakeawayCommentEdit.setOnClickListener(ClickActionListener(this@TakeawaysActivity, this))

            mMenuButton.setOnClickListener(TakeawayClickHandler(this, 2))
        }
    }

    inner class TakeawayAdapter : RecyclerView.Adapter<BaseTakeawayHolder>() {

        val commentViewType = 1
        val inappropriateViewType = 2

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseTakeawayHolder {
            // Any view type other than inappropriateViewType gets the normal takeaway cell.
            if (viewType == inappropriateViewType) {
                val takeawayCell = LayoutInflater.from(parent.context).inflate(R.layout.takeaway_inappropriate_cell, parent, false)
                return InappropriateViewHolder(takeawayCell)
            } else {
                val takeawayCell = LayoutInflater.from(parent.context).inflate(R.layout.takeaway_cell, parent, false)
                return TakeawayViewHolder(takeawayCell)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Return inappropriate view type if this is inappropriate
            val takeaway = rows[position]
            // A null isInappropriate counts as a normal comment, so rows flagged in
            // onActivityResult switch to the inappropriate cell when they are bound again.
            if (takeaway.mComment.isInappropriate == true) {
                return inappropriateViewType
            }
            return commentViewType
        }

        override fun onBindViewHolder(holder: BaseTakeawayHolder, position: Int) {
            holder.bind(rows[position])
        }

        override fun getItemCount(): Int = rows.size
    }

    companion object {
        val INITIAL_INDEX = 0
    }

    /**
     * Cancels pending work so the load callback does not replace input or run the display task
     * after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        pendingDisposable?.dispose()
        pendingSubscription?.unsubscribe()
    }

}
