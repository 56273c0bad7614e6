/*
 * Displays one takeaway comment with a reply box beneath it. onCreate reads the input, comment and
 * user extras and stops early if any is missing. Otherwise it stores them in fields, titles the
 * toolbar with the input's title, hides the reply, edit and menu controls, fills the comment row
 * and wires a ReplyInput to reply to this comment. updateLikeState switches the like label's text
 * and colour between the liked and unliked states.
 */
package com.telvodor.android.activities

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.callbacks.ActionClickListener
import app.callbacks.BaseTelvodorActivity
import app.callbacks.TakeawayCommentUpdater
import app.dispatch.DispatchRunnable
import widget.ReplyInput
import com.telvodor.android.R
import com.telvodor.android.model.Comment
import com.telvodor.android.model.Input
import com.telvodor.android.model.User

class TakeawayReplyActivity : BaseTelvodorActivity() {

    var input: Input? = null
    var comment: Comment? = null
    var user: User? = null

    /**
     * When liked is true it shows the liked string in blue, and otherwise the like string in the
     * submarine colour.
     */
    fun updateLikeState(liked: Boolean) {
        this.findViewById<TextView>(R.id.takeaway_comment_like).text = if (liked) this.getString(R.string.liked) else this.getString(R.string.like)
        this.findViewById<TextView>(R.id.takeaway_comment_like).setTextColor(if (liked) this.resources.getColor(R.color.blue) else this.resources.getColor(R.color.submarine))
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        this.setContentView(R.layout.activity_takeaway_reply)

        val input = intent?.extras?.getParcelable<Input>("input")
        // Each missing extra returns here, after the layout is set, leaving the views unfilled and
        // the fields null.
        input ?: return
        val comment = intent?.extras?.getParcelable<Comment>("takeaway")
        comment ?: return
        val user = intent?.extras?.getParcelable<User>("user")
        user ?: return

        this.input = input
        this.comment = comment
        this.user = user

        this.setSupportActionBar(this.findViewById(R.id.toolbar))
        supportActionBar?.title = input.title

        this.setupToolbar(this.findViewById<Toolbar>(R.id.toolbar))

        // Hide the reply, edit and menu controls
        this.findViewById<FrameLayout>(R.id.takeaway_reply_shim).visibility = View.GONE
        this.findViewById<TextView>(R.id.takeaway_comment_reply).visibility = View.GONE
        this.findViewById<TextView>(R.id.takeaway_comment_edit).visibility = View.GONE
        this.findViewById<FrameLayout>(R.id.takeaway_menu_touch_area).visibility = View.GONE

        // comment was set to a non-null value just above, so this block runs whenever all three
        // extras are present.
        this.comment?.let { comment ->

            comment.ProfileImage?.let { profileImage ->
                val avatarLoader = User.CREATOR
                val displayName = comment.displayName
                // The avatar loads only when ProfileImage is set. A null display name is passed as
                // an empty string.
                avatarLoader.loadAvatarImage(profileImage, displayName ?: "", this.findViewById<ImageView>(R.id.takeaway_comment_avatar))
            }

            this.findViewById<TextView>(R.id.takeaway_comment_name).text = comment.displayName
            this.findViewById<TextView>(R.id.takeaway_comment_time).text = comment.DateAdded
            // LinkMovementMethod makes link spans in the comment text respond to taps.
            this.findViewById<TextView>(R.id.takeaway_comment_text).movementMethod = LinkMovementMethod()
            this.findViewById<TextView>(R.id.takeaway_comment_text).text = comment.getComment(TakeawayCommentUpdater(this, comment))
            // A null FavoritedByUser counts as not liked.
            this.updateLikeState(comment.FavoritedByUser ?: false)

            val updateView = ReplyInput(
                this.findViewById<FrameLayout>(R.id.takeaway_add_row), "")
            updateView.containerView().visibility = View.VISIBLE
            updateView.input = input
            // Falls back to false when user is null.
            updateView.privateUser = this.user?.isPrivateUser() ?: false
            updateView.listener = DispatchRunnable(this)
            updateView.replyTo = comment
            this.findViewById<TextView>(R.id.takeaway_comment_like).setOnClickListener(ActionClickListener(this))
        }
    }
}
