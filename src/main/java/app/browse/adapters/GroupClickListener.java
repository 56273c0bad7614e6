/*
 * Handles clicks on a group card, with the constructor's actionId choosing the action: opening the
 * group's feed, joining or leaving, forwarding a tap to the join animation, or showing the card's
 * menu. Each branch reads the group and activity from the GroupCardViewHolder at click time and
 * does nothing when one it needs is absent. Membership changes go through GroupMembershipToggle
 * or, for privacy level 1, through a join request sent to the API.
 */
package app.browse.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import android.view.Menu;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.callbacks.BaseTelvodorActivity;
import app.callbacks.DialogClickListener;
import app.callbacks.CallbackDispatcher3;
import app.feed.GroupFeedFragment;
import app.feed2.GroupUpdateTask;

import com.telvodor.android.Api;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.model.Group;
import com.telvodor.android.model.User;
import com.telvodor.android.model.network.GroupJoinRequest;

import rx.schedulers.Schedulers;
import androidx.appcompat.view.menu.MenuBuilder;

public final class GroupClickListener implements View.OnClickListener {
    public final int actionId;
    public final GroupCardViewHolder holder;

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                GroupCardViewHolder holder = this.holder;
                Group group = holder.group;
                // Only members can open the group feed, so a click on the card of a group the user
                // has not joined does nothing here.
                if (group != null && group.getIsMember()) {
                    BaseTelvodorActivity activity = holder.activityRef.get();
                    if (activity != null) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        if (fragmentManager != null) {
                            long groupId = group.getGroupId();
                            String groupName = group.getName();
                            Fragment fragment = new GroupFeedFragment();
                            // The group id and name reach the new fragment as arguments under the
                            // keys groupId and groupName.
                            Bundle bundle = new Bundle();
                            bundle.putLong("groupId", groupId);
                            bundle.putString("groupName", groupName);
                            fragment.setArguments(bundle);
                            FragmentTransaction backStackRecord = fragmentManager.beginTransaction();
                            backStackRecord.replace(R.id.feeds_tab_container, fragment, null);
                            // The transaction replaces whatever is in the feeds tab container and
                            // is recorded on the back stack under group_input_list, so Back pops
                            // it and restores the previous content.
                            backStackRecord.addToBackStack("group_input_list");
                            backStackRecord.commit();
                        }
                    }
                }
                return;
            }
            case 1: {
                GroupCardViewHolder holder = this.holder;
                Group group = holder.group;
                if (group != null) {
                    // Members can always toggle (leave), and non-members can toggle (join)
                    // directly only when the privacy level is 0. Both cases go through the same
                    // GroupMembershipToggle.
                    if (group.getIsMember() || group.getPrivacyLevel() == 0) {
                        GroupMembershipToggle groupMembershipToggle = new GroupMembershipToggle(group, holder);
                        if (group.getIsMember()) {
                            Activity activity = holder.activityRef.get();
                            if (activity != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(activity.getString(R.string.leave_group_title));
                                builder.setMessage(activity.getString(R.string.leave_group_message));
                                // Leaving asks first: the toggle is handed to the positive
                                // button's DialogClickListener, and the negative button has no
                                // listener, so cancelling changes nothing.
                                builder.setPositiveButton(activity.getString(R.string.dialog_confirmation), new DialogClickListener(groupMembershipToggle));
                                builder.setNegativeButton(android.R.string.cancel, null);
                                builder.show();
                            }
                        } else {
                            groupMembershipToggle.invoke();
                        }
                    } else if (group.getPrivacyLevel() == 1 && !group.getIsPendingMember()) {
                        group.setIsPendingMember(true);
                        // The card shows the pending request at once, as a join shows the membership.
                        holder.updateJoinState();
                        Api.ApiService apiService = Api.createApiService();
                        User currentUser = TelvodorApplication.getCurrentUser();
                        String userProfileId = currentUser != null ? currentUser.getUserProfileId() : null;
                        // The request goes out only when a current user with a profile id exists.
                        // It is subscribed on the io scheduler, with GroupUpdateTask taking the
                        // result and the shared groupMembershipErrorHandler taking failures.
                        if (userProfileId != null) {
                            apiService.setGroupMembership(group.getGroupId(), new GroupJoinRequest(group.getGroupId(), userProfileId)).subscribeOn(Schedulers.io()).subscribe(new GroupUpdateTask(group, 1), CallbackDispatcher3.groupMembershipErrorHandler);
                        }
                    }
                }
                return;
            }
            case 2: {
                GroupCardViewHolder holder = this.holder;
                // Forwards the tap to the join animation view, so that view's own click listener
                // does the work.
                holder.getJoinAnimation().performClick();
                return;
            }
            default: {
                GroupCardViewHolder holder = this.holder;
                BaseTelvodorActivity activity = holder.activityRef.get();
                if (activity != null) {
                    Group group = holder.group;
                    if (group != null) {
                        // A PopupMenu is built only as a source of a Menu to inflate into; its
                        // items are then shown in a bottom sheet instead.
                        Menu menu = new PopupMenu(holder.itemView.getContext(), holder.getMenuButton()).getMenu();
                        activity.getMenuInflater().inflate(R.menu.group, menu);
                        // Leave group stays only when the user is a member and holder.canJoin is
                        // false.
                        if (holder.canJoin || !group.getIsMember()) {
                            menu.removeItem(R.id.menu_leave_group);
                        }
                        // Add to target is kept only when the holder is readOnly.
                        if (!holder.readOnly) {
                            menu.removeItem(R.id.menu_add_to_target);
                        }
                        com.kennyc.bottomsheet.BottomSheet.Builder builder = new com.kennyc.bottomsheet.BottomSheet.Builder(activity);
                        builder.setMenu(menu);
                        // GroupMenuListener receives the chosen item together with this holder,
                        // activity and group.
                        builder.setListener(new GroupMenuListener(holder, activity, group));
                        builder.show();
                    }
                }
                return;
            }
        }
    }

    public GroupClickListener(GroupCardViewHolder holder, int actionId) {
        this.actionId = actionId;
        this.holder = holder;
    }
}
