/*
 * Routes a click on a skill card to one of the SkillViewHolder's actions, chosen by the actionId
 * given to the constructor, so a single listener class covers the menu, focus and follow buttons.
 */
package app.browse.adapters;

import android.view.View;

public final class FragmentActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final FeedAdapter.SkillViewHolder holder;

    @Override
    public final void onClick(View view) {
        // 0 opens the item menu anchored on the menu button; 1 and 2 call toggleFocus with false
        // and true; 3 calls toggleFollow(true); any other id calls toggleFollow(false).
        switch (actionId) {
            case 0: {
                FeedAdapter.SkillViewHolder holder = this.holder;
                holder.showItemMenu(holder.getMenuButton());
                return;
            }
            case 1: {
                FeedAdapter.SkillViewHolder holder = this.holder;
                holder.toggleFocus(false);
                return;
            }
            case 2: {
                FeedAdapter.SkillViewHolder holder = this.holder;
                holder.toggleFocus(true);
                return;
            }
            case 3: {
                FeedAdapter.SkillViewHolder holder = this.holder;
                holder.toggleFollow(true);
                return;
            }
            default: {
                FeedAdapter.SkillViewHolder holder = this.holder;
                holder.toggleFollow(false);
                return;
            }
        }
    }

    public FragmentActionClickListener(FeedAdapter.SkillViewHolder holder, int actionId) {
        this.actionId = actionId;
        this.holder = holder;
    }
}
