// Stand-in for com.github.jd-alexander:LikeButton OnLikeListener (not served by Maven Central).
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
