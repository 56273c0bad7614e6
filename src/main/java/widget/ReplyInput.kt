package widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import actions.ActionRunnable
import app.callbacks.ClickActionListener
import com.telvodor.android.R
import com.telvodor.android.model.Comment
import com.telvodor.android.model.Input

/**
 * The takeaway input row: a text field and a send button put into [container]. Sending posts a new
 * takeaway, a reply to [replyTo], or an edit of [comment] (ClickActionListener kind 18).
 */
class ReplyInput(val container: View, trackingLocation: String) {
    val editText: EditText = EditText(container.context)
    val sendButton: TextView = TextView(container.context)
    val rootView get() = container
    val inputField get() = editText
    fun containerView() = container

    @JvmField
    var input: Input? = null

    /** Set while an existing comment is being edited. */
    @JvmField
    var comment: Comment? = null

    /** Set while replying to a comment. */
    var replyTo: Comment? = null

    var isPrivate: Boolean = false
    var privateUser: Boolean get() = isPrivate; set(value) { isPrivate = value }

    /** Runs after each submitted action. */
    @JvmField
    var afterAction: Runnable? = null
    var listener: Runnable? get() = afterAction; set(value) { afterAction = value }

    init {
        sendButton.setText(R.string.send)
        val row = LinearLayout(container.context)
        row.addView(editText, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(sendButton)
        (container as ViewGroup).removeAllViews()
        container.addView(row)
        sendButton.setOnClickListener(ClickActionListener(this, trackingLocation))
    }

    /** Runs [action] and then [afterAction], and readies the row for the next takeaway. */
    fun submit(context: Context, action: Runnable) {
        ActionRunnable(action, this).run()
        editText.setText("")
        comment = null
        replyTo = null
        sendButton.isEnabled = true
        sendButton.alpha = 1f
    }
}
