/*
 * Handles clicks on a pathway card: actionId 0 opens the pathway screen, 1 shows the card's item
 * menu, and any other id forwards the click to the enroll animation view.
 */
package app.browse.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvodor.android.R;
import com.telvodor.android.activities.PathwaysActivity;
import com.telvodor.android.model.Input;

public final class PathwayClickListener implements View.OnClickListener {
    public final int actionId;
    public final FeedAdapter.PathwayViewHolder holder;

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                FeedAdapter.PathwayViewHolder holder = this.holder;
                Input input = holder.getItem();
                // Nothing happens unless the holder has an item and the adapter's activity is
                // still available.
                if (input != null) {
                    Activity activity = holder.adapter.activityRef.get();
                    if (activity != null) {
                        Intent intent = new Intent(activity, PathwaysActivity.class);
                        // The whole Input is passed as the pathway extra, which compiles only
                        // because Input is a type putExtra accepts, such as Parcelable or
                        // Serializable.
                        intent.putExtra("pathway", input);
                        activity.startActivity(intent);
                        // Called right after startActivity so the new screen slides in from the
                        // left while the current one stays in place.
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                    }
                }
                return;
            }
            case 1: {
                FeedAdapter.PathwayViewHolder holder = this.holder;
                holder.showItemMenu(holder.getMenuButton());
                return;
            }
            default: {
                FeedAdapter.PathwayViewHolder holder = this.holder;
                holder.getEnrollLikeAnimation().performClick();
                return;
            }
        }
    }

    public PathwayClickListener(FeedAdapter.PathwayViewHolder holder, int actionId) {
        this.actionId = actionId;
        this.holder = holder;
    }
}
