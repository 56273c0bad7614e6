package app.feed;

import app.cache.PostCache;

/**
 * Two unrelated uses share this class, and the constructor decides which method is valid. The
 * first constructor pairs with d() and the second with g(). Calling the other method fails on the
 * casts.
 */
public final class PostResultHandler implements ye.b_2, e5.a_2.a_3 {
    public final Object holder;
    public final Object owner;
    public final long groupId;

    public PostResultHandler(InputFeedFragment.PostBoxViewHolder postBoxViewHolder, long j, InputFeedFragment inputFeedFragment) {
        this.holder = postBoxViewHolder;
        this.groupId = j;
        this.owner = inputFeedFragment;
    }

    public PostResultHandler(c5.d_2 target, y4.i_2 transportContext, long j) {
        this.holder = target;
        this.owner = transportContext;
        this.groupId = j;
    }

    /**
     * groupId is used here as an amount added to target.g.a(). The sum is passed to target.c.n
     * together with owner.
     */
    @Override
    public Object g() {
        c5.d_2 target = (c5.d_2) this.holder;
        target.c.n((y4.i_2) this.owner, target.g.a() + this.groupId);
        return null;
    }

    /**
     * After a successful post, the text is cleared, the cached external URL for this group is
     * dropped, the feed reloads and the post box is reset.
     */
    @Override
    public void d(Object obj) {
        InputFeedFragment.PostBoxViewHolder postBoxViewHolder = (InputFeedFragment.PostBoxViewHolder) this.holder;
        long j = this.groupId;
        InputFeedFragment inputFeedFragment = (InputFeedFragment) this.owner;
        postBoxViewHolder.getEditText().getText().clear();
        PostCache.externalUrlCache.remove(Long.valueOf(j));
        inputFeedFragment.reload(true);
        postBoxViewHolder.resetPostBox();
    }
}
