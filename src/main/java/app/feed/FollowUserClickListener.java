/*
 * Handles clicks on a follower row: mode 0 toggles following the row's user, and any other mode
 * forwards the click to the view holder. A toggle first flips the user's follow flag locally and
 * refreshes the button. It then records an analytics event and sends the follow or unfollow
 * request, whose results go to FollowUserTask and FollowFailureHandler with a shared
 * FollowCallback.
 */
package app.feed;

import android.view.View;

import com.telvodor.android.Api;
import com.telvodor.android.model.User;
import com.telvodor.android.model.network.FollowUserRequest;

import app.feed2.FollowFailureHandler;
import app.feed2.FollowUserTask;
import app.feed2.Tracker;
import app.ui.ResultListener;
import com.segment.analytics.Properties;
import rx.schedulers.Schedulers;

public final class FollowUserClickListener implements View.OnClickListener {
    public final int mode;
    public final FollowersFragment.FollowerViewHolder owner;

    public FollowUserClickListener(FollowersFragment.FollowerViewHolder owner, int mode) {

        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        FollowersFragment.FollowerViewHolder owner = this.owner;

        // modes other than 0 only forward the click to the view holder
        if (mode != 0) {
            owner.onRowClicked();
            return;
        }

        User user = owner.user;
        // Nothing happens when the holder has no user or the user has no profile id.
        if (user != null) {
            String targetId = user.getUserProfileId();
            if (targetId != null) {
                // A null follow flag counts as not following, so the click follows the user.
                boolean following = Boolean.TRUE.equals(user.getUserFollows());

                // Toggle state
                user.setUserFollows(following ? false : true);
                owner.updateFollowButton();

                if (!following) {

                    // The callback gets the state from before the click, and the task and failure
                    // handler get 1 for a follow here and 0 for an unfollow below.
                    ResultListener callback = owner.new FollowCallback(following);
                    Properties properties = new Properties();
                    properties.put("Followee", targetId);
                    Tracker.INSTANCE.sendEvent("User Followed", properties);

                    Api.createApiService()
                            .followUser(new FollowUserRequest(targetId))
                            .observeOn(Schedulers.io())
                            .subscribe(
                                    new FollowUserTask(targetId, callback, 1),
                                    new FollowFailureHandler(callback, 1));

                } else {

                    ResultListener callback = owner.new FollowCallback(following);

                    Properties properties = new Properties();
                    properties.put("Followee", targetId);
                    Tracker.INSTANCE.sendEvent("User Unfollowed", properties);

                    Api.createApiService()
                            .unfollowUser(targetId)
                            .observeOn(Schedulers.io())
                            .subscribe(
                                    new FollowUserTask(targetId, callback, 0),
                                    new FollowFailureHandler(callback, 0));
                }
            }
        }
    }
}
