/*
 * Picasso callback for one input row's image. A successful load shows the image, plus the play
 * icon for video inputs; a failed load shows the formatted summary instead, with clickable links.
 * All three views must be non-null, or the !! asserts throw.
 */
package app.callbacks

import android.text.method.LinkMovementMethod
import android.view.View

import com.telvodor.android.model.Input

import app.text.TextFormatter
import com.squareup.picasso.Callback

class SummaryLoadCallback(
    val holder: InputItemsAdapter.InputViewHolder,
    val input: Input,
    val owner: InputItemsAdapter
) : Callback {

    override fun onSuccess() {
        holder.imageView!!.visibility = View.VISIBLE
        if ("Video" == input.inputType) {
            holder.playView!!.visibility = View.VISIBLE
        }
    }

    override fun onError(e: java.lang.Exception?) {
        holder.summaryView!!.text =
            TextFormatter.format(owner.fragment, input.summary ?: "")
        holder.summaryView!!.movementMethod = LinkMovementMethod.getInstance()
        holder.summaryView!!.visibility = View.VISIBLE
    }
}
