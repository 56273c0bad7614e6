package app.feed;

import rx.functions.Action1;
import timber.log.Timber;

/**
 * A failed group post: the error is logged and the post box becomes editable again, keeping the
 * typed text so it can be sent again.
 */
public final class PostErrorHandler implements Action1<Throwable> {
    public final long groupId;
    public final InputFeedFragment.PostBoxViewHolder holder;

    public PostErrorHandler(long groupId, InputFeedFragment.PostBoxViewHolder holder) {
        this.groupId = groupId;
        this.holder = holder;
    }

    @Override
    public void call(Throwable throwable) {
        Timber.e(throwable, "Error posting to group %d", groupId);
        holder.onPostFinished();
    }
}
