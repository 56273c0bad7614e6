package app.callbacks

import com.like.LikeButton

import likes.LikeListener

/**
 * Like and unlike both record completion the same way.
 */
class LikeListenerAdapter(val holder: InputItemsAdapter.InputViewHolder) : LikeListener {

    override fun onLike(likeButton: LikeButton) {
        InputItemsAdapter.InputViewHolder.trackCompletion(holder)
    }

    override fun onUnlike(likeButton: LikeButton) {
        InputItemsAdapter.InputViewHolder.trackCompletion(holder)
    }
}
