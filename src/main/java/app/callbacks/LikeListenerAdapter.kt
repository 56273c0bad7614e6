/*
 * Forwards both like and unlike taps to the holder's trackCompletion, passing the holder itself
 * and ignoring the button.
 */
package app.callbacks

import com.like.LikeButton

import com.like.OnLikeListener

class LikeListenerAdapter(val holder: InputItemsAdapter.InputViewHolder) : OnLikeListener {

    override fun liked(likeButton: LikeButton) {
        holder.trackCompletion(holder)
    }

    override fun unLiked(likeButton: LikeButton) {
        holder.trackCompletion(holder)
    }
}
