/*
 * Copies a Boolean into one of four permission flags on a FeedAdapter. The flag is picked by the
 * actionId fixed at construction, so one consumer class can serve several callbacks that each
 * deliver one flag.
 */
package app.browse.adapters;

import app.functional.Consumer;

public final class BooleanFlagConsumer implements Consumer {
    public final int actionId;
    public final FeedAdapter adapter;

    public BooleanFlagConsumer(FeedAdapter adapter, int actionId) {
        this.actionId = actionId;
        this.adapter = adapter;
    }

    @Override
    public final void accept(Object obj) {
        // Ids 0, 1 and 2 set canRecommend, canComment and canTarget, and every other id sets
        // managePathways. The cast throws ClassCastException if the value is not a Boolean.
        switch (actionId) {
            case 0: {
                FeedAdapter adapter = this.adapter;
                Boolean canRecommend = (Boolean) obj;
                adapter.canRecommend = canRecommend;
                return;
            }
            case 1: {
                FeedAdapter adapter = this.adapter;
                Boolean canComment = (Boolean) obj;
                adapter.canComment = canComment;
                return;
            }
            case 2: {
                FeedAdapter adapter = this.adapter;
                Boolean canAddToTargets = (Boolean) obj;
                adapter.canTarget = canAddToTargets;
                return;
            }
            default: {
                FeedAdapter adapter = this.adapter;
                Boolean canAddToPathways = (Boolean) obj;
                adapter.managePathways = canAddToPathways;
                return;
            }
        }
    }
}
