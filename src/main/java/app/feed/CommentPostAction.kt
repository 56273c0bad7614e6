/*
 * When invoked, it sets the fragment's takeawayBlocked flag, schedules a DispatchRunnable 200 ms
 * later, fills the holder's takeaway field with the comment text and marks the input's draft as
 * saved.
 */
package app.feed

import android.os.Handler
import app.dispatch.DispatchRunnable
import com.telvodor.android.model.Comment
import com.telvodor.android.model.Input

internal class CommentPostAction(private val fragment: InputFeedFragment, private val holder: InputFeedFragment.InputItemViewHolder, private val comment: Comment, private val input: Input) : () -> Unit {
    override fun invoke() {
        fragment.takeawayBlocked = true
        // Handler() attaches to the calling thread's looper, so this must run on a looper thread
        // such as the main thread.
        Handler().postDelayed(DispatchRunnable(fragment), 200L)
        holder.mTakeawayCommentText.setText(comment.getComment(NoOpFunction0))
        fragment.savedDrafts.put(input.inputId, true)
    }
}
