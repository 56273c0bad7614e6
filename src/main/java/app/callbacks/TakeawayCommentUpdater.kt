/*
 * Each call writes the comment's text, taken from getComment(null), into the reply screen's
 * takeaway_comment_text view.
 */
package app.callbacks

import android.widget.TextView
import com.telvodor.android.R
import com.telvodor.android.activities.TakeawayReplyActivity
import com.telvodor.android.model.Comment

class TakeawayCommentUpdater(val activity: TakeawayReplyActivity, val comment: Comment) : () -> Unit {
    override fun invoke() {
        activity.findViewById<TextView>(R.id.takeaway_comment_text).text = comment.getComment(null)
    }
}
