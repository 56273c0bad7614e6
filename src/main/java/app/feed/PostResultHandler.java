/*
 * Resets the post box on the main thread after a group post request succeeds. It clears the typed
 * text, drops the group's entry from the external URL cache, reloads the feed and then tells the
 * holder the post has finished.
 */
package app.feed;

import app.callbacks.BaseTelvodorActivity;
import rx.functions.Action1;

/**
 * Handles a successful group post.
 */
public final class PostResultHandler implements Action1<Object> {
    public final Object holder;
    public final Object owner;
    public final long groupId;

    /**
     * The holder and fragment are kept as Object and cast back in call; the constructor's
     * parameter types make those casts succeed.
     */
    public PostResultHandler(InputFeedFragment.PostBoxViewHolder postBoxViewHolder, long j, InputFeedFragment inputFeedFragment) {
        this.holder = postBoxViewHolder;
        this.groupId = j;
        this.owner = inputFeedFragment;
    }

    // Library code merged here by the decompiler stands in library-code/app/feed/PostResultHandler.java.txt (block 1).
    @Override
    public void call(Object obj) {
        InputFeedFragment.PostBoxViewHolder postBoxViewHolder = (InputFeedFragment.PostBoxViewHolder) this.holder;
        long j = this.groupId;
        InputFeedFragment inputFeedFragment = (InputFeedFragment) this.owner;
        postBoxViewHolder.getMEditText().getText().clear();
        BaseTelvodorActivity.Companion.getExternalUrlCache().remove(Long.valueOf(j));
        inputFeedFragment.reload(true);
        // onPostFinished runs last, after the reload has been requested.
        postBoxViewHolder.onPostFinished();
    }
}
