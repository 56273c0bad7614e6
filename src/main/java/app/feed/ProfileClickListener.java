/*
 * Click handler for UserProfileFragment whose mode, fixed at construction, picks one action:
 * toggling follow state with a network request and an analytics event, opening profile settings or
 * skills and topics, swapping in the followers or following list, going back, or showing the
 * ActiveLearnerSheet. Every branch reads from or calls into the owning fragment, and the follow
 * branch changes the fragment's User before the request is sent.
 */
package app.feed;

import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvodor.android.Api;
import com.telvodor.android.model.User;
import com.telvodor.android.model.network.FollowUserRequest;
import com.segment.analytics.Properties;

import app.feed2.FollowFailureHandler;
import app.feed2.FollowUserTask;
import app.feed2.Tracker;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileClickListener implements View.OnClickListener {
    public final int mode;
    public final UserProfileFragment owner;

    public ProfileClickListener(UserProfileFragment userProfileFragment, int mode) {
        this.mode = mode;
        this.owner = userProfileFragment;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 is the follow toggle, 2 and 3, 4 and 5, and 6 and 7 each share an action, and any
        // value outside 0 to 8 falls to the sheet in the default branch.
        switch (this.mode) {
            case 0:
                UserProfileFragment userProfileFragment = this.owner;
                User user = userProfileFragment.getUser();
                // With no loaded user, or below with no profile id, the click is ignored and
                // nothing is toggled or tracked.
                if (user != null) {
                    String userProfileId = user.getUserProfileId();
                    if (userProfileId == null) {
                        return;
                    }
                    // Comparing against Boolean.TRUE treats a null follow flag as not following,
                    // so an unknown state leads to a follow request.
                    boolean follows = Intrinsics.areEqual(user.getUserFollows(), Boolean.TRUE);
                    // Toggle the follow state locally before the request completes
                    user.setUserFollows(!follows);
                    // Redrawing right after the flip makes the button show the new state before
                    // the server answers.
                    userProfileFragment.updateFollowButton();
                    // The callback captures the user, the value from before the toggle and the
                    // fragment, and is handed to both the success subscriber and the failure
                    // handler of whichever request is sent.
                    FollowUserCallback userProfileFragment$followClickListener$1 = new FollowUserCallback(user, follows, userProfileFragment);
                    // Example: follows is false, so the user is now marked as following, a User
                    // Followed event is sent and followUser runs; with follows true the unfollow
                    // path below runs instead.
                    if (!follows) {
                        Properties properties = new Properties();
                        properties.put("Followee", userProfileId);
                        Tracker.INSTANCE.sendEvent("User Followed", properties);
                        // observeOn the Android main thread makes both subscribers run on the UI
                        // thread; this path passes 1 to FollowUserTask and FollowFailureHandler,
                        // while the unfollow path passes 0.
                        Api.createApiService().followUser(new FollowUserRequest(userProfileId)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new FollowUserTask(userProfileId, userProfileFragment$followClickListener$1, 1), new FollowFailureHandler(userProfileFragment$followClickListener$1, 1));
                        return;
                    }
                    Properties properties2 = new Properties();
                    properties2.put("Followee", userProfileId);
                    Tracker.INSTANCE.sendEvent("User Unfollowed", properties2);
                    Api.createApiService().unfollowUser(userProfileId).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new FollowUserTask(userProfileId, userProfileFragment$followClickListener$1, 0), new FollowFailureHandler(userProfileFragment$followClickListener$1, 0));
                    return;
                }
                return;
            case 1:
                UserProfileFragment userProfileFragment2 = this.owner;
                userProfileFragment2.openProfileSettings();
                return;
            case 2:
                UserProfileFragment userProfileFragment3 = this.owner;
                userProfileFragment3.openSkillsOrTopics();
                return;
            case 3:
                UserProfileFragment userProfileFragment4 = this.owner;
                userProfileFragment4.openSkillsOrTopics();
                return;
            case 4:
                UserProfileFragment userProfileFragment5 = this.owner;
                userProfileFragment5.replaceContentFragment(FollowersFragmentFactory.INSTANCE);
                return;
            case 5:
                UserProfileFragment userProfileFragment6 = this.owner;
                userProfileFragment6.replaceContentFragment(FollowersFragmentFactory.INSTANCE);
                return;
            case 6:
                UserProfileFragment userProfileFragment7 = this.owner;
                userProfileFragment7.replaceContentFragment(FollowingFragmentFactory.INSTANCE);
                return;
            case 7:
                UserProfileFragment userProfileFragment8 = this.owner;
                userProfileFragment8.replaceContentFragment(FollowingFragmentFactory.INSTANCE);
                return;
            case 8:
                UserProfileFragment userProfileFragment9 = this.owner;
                // getActivity is null when the fragment is detached, and then the back action is
                // skipped.
                ComponentActivity activity = userProfileFragment9.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                    return;
                }
                return;
            default:
                UserProfileFragment userProfileFragment11 = this.owner;
                // actionCallback remembers the last sheet shown, so a click while that sheet is
                // still added does nothing instead of stacking a second sheet.
                Fragment fragment = userProfileFragment11.actionCallback;
                // Only show the sheet when it is not already shown
                if (fragment == null || !fragment.isAdded()) {
                    FragmentActivity activity2 = userProfileFragment11.getActivity();
                    if (activity2 != null) {
                        FragmentManager supportFragmentManager = activity2.getSupportFragmentManager();
                        if (supportFragmentManager != null) {
                            boolean isMe = userProfileFragment11.isOwnProfile;
                            User user2 = userProfileFragment11.getUser();
                            if (user2 != null) {
                                ActiveLearnerSheet activeLearnerSheet = new ActiveLearnerSheet();
                                Bundle bundle = new Bundle();
                                // The sheet receives whether this is the viewer's own profile and
                                // the user as arguments keyed isMe and user.
                                bundle.putBoolean("isMe", isMe);
                                bundle.putParcelable("user", user2);
                                activeLearnerSheet.setArguments(bundle);
                                // The field is set before show so the next click can test this
                                // instance with isAdded; the tag active_learner_root names the
                                // sheet in the fragment manager.
                                userProfileFragment11.actionCallback = activeLearnerSheet;
                                activeLearnerSheet.show(supportFragmentManager, "active_learner_root");
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
