/*
 * Handles clicks on a content card in the feed: actionId 0 opens the card's input, and any other
 * id shows the card's item menu.
 */
package app.browse.adapters;

import android.view.View;

import app.callbacks.BaseTelvodorActivity;

import com.telvodor.android.model.Input;

public final class InputClickListener implements View.OnClickListener {
    public final int actionId;
    public final FeedAdapter.ContentViewHolder holder;

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                FeedAdapter.ContentViewHolder holder = this.holder;
                Input input = holder.getItem();
                // Opening needs a bound item, a live activity, an input whose canNavigate is true
                // and a non-null input id. If any of these is missing, the click does nothing.
                if (input != null) {
                    BaseTelvodorActivity activity = holder.adapter.activityRef.get();
                    if (activity != null && input.canNavigate()) {
                        Long inputId = input.getInputId();
                        if (inputId != null) {
                            activity.openInputById(inputId);
                        }
                    }
                }
                return;
            }
            default: {
                FeedAdapter.ContentViewHolder holder = this.holder;
                // The menu is anchored to the card's menu button.
                holder.showItemMenu(holder.getMenuButton());
                return;
            }
        }
    }

    public InputClickListener(FeedAdapter.ContentViewHolder holder, int actionId) {
        this.actionId = actionId;
        this.holder = holder;
    }
}
