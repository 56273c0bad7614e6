package app.browse.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.callbacks.BaseTelvodorActivity;
import app.callbacks.DialogClickListener;
import app.callbacks.ErrorConsumers;
import app.feed.GroupFeedFragment;
import app.feed2.GroupUpdateTask;

import com.telvodor.android.Api;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.model.Group;
import com.telvodor.android.model.User;
import com.telvodor.android.model.network.GroupJoinRequest;

import rx.Schedulers;

/**
 * Group card actions chosen by actionId: 0 opens the group feed, 1 joins, leaves or requests
 * membership, 2 forwards to the join animation, others show the item menu.
 */
public final class GroupClickListener implements View.OnClickListener {
    public final int actionId;
    public final GroupCardViewHolder holder;

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                GroupCardViewHolder holder = this.holder;
                Group group = holder.group;
                // Only members can open the feed. Nothing happens if the activity reference yields
                // null.
                if (group != null && group.getIsMember()) {
                    BaseTelvodorActivity activity = holder.activityRef.get();
                    if (activity != null) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        if (fragmentManager != null) {
                            long groupId = group.getGroupId();
                            String groupName = group.getName();
                            Fragment fragment = new GroupFeedFragment();
                            Bundle bundle = new Bundle();
                            bundle.putLong("groupId", groupId);
                            bundle.putString("groupName", groupName);
                            fragment.l0(bundle);
                            BackStackRecord backStackRecord = new BackStackRecord(fragmentManager);
                            backStackRecord.i(R.id.feeds_tab_container, fragment, null);
                            // Adding to the back stack lets Back return to the previous screen.
                            backStackRecord.addToBackStack("group_input_list");
                            backStackRecord.f();
                        }
                    }
                }
                return;
            }
            case 1: {
                GroupCardViewHolder holder = this.holder;
                Group group = holder.group;
                if (group != null) {
                    // Members, or groups with privacy level 0, toggle membership directly. Other
                    // levels are handled below or ignored.
                    if (group.getIsMember() || group.getPrivacyLevel() == 0) {
                        GroupMembershipToggle groupMembershipToggle = new GroupMembershipToggle(group, holder);
                        // Leaving asks for confirmation first; joining runs at once.
                        if (group.getIsMember()) {
                            Activity activity = holder.activityRef.get();
                            if (activity != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.a.d = activity.getString(R.string.leave_group_title);
                                builder.a.f = activity.getString(R.string.leave_group_message);
                                builder.e(activity.getString(R.string.dialog_confirmation), new DialogClickListener(groupMembershipToggle));
                                builder.c(android.R.string.cancel, null);
                                builder.f();
                            }
                        } else {
                            groupMembershipToggle.invoke();
                        }
                    } else if (group.getPrivacyLevel() == 1 && !group.getIsPendingMember()) {
                        group.setIsPendingMember(true);
                        Api.ApiService apiService = Api.createApiService();
                        User currentUser = TelvodorApplication.getCurrentUser();
                        String userProfileId = currentUser != null ? currentUser.getUserProfileId() : null;
                        // With no current user profile id, no request is sent.
                        if (userProfileId != null) {
                            apiService.setGroupMembership(group.getGroupId(), new GroupJoinRequest(group.getGroupId(), userProfileId)).subscribeOn(Schedulers.io()).subscribe(new GroupUpdateTask(group, 1), ErrorConsumers.groupMembershipErrorHandler);
                        }
                    }
                }
                return;
            }
            case 2: {
                GroupCardViewHolder holder = this.holder;
                // Forwards the click so this view and the animation share one handler.
                holder.getJoinAnimation().performClick();
                return;
            }
            default: {
                GroupCardViewHolder holder = this.holder;
                BaseTelvodorActivity activity = holder.activityRef.get();
                if (activity != null) {
                    Group group = holder.group;
                    if (group != null) {
                        MenuBuilder menu = new PopupMenu(holder.itemView.getContext(), holder.getMenuButton()).a;
                        activity.getMenuInflater().inflate(R.menu.group, menu);
                        // Leave is shown only to members when holder.canJoin is false.
                        if (holder.canJoin || !group.getIsMember()) {
                            menu.removeItem(R.id.menu_leave_group);
                        }
                        // Add to target is kept only in read-only mode.
                        if (!holder.readOnly) {
                            menu.removeItem(R.id.menu_add_to_target);
                        }
                        com.kennyc.bottomsheet.a_2.c_2 builder = new com.kennyc.bottomsheet.a_2.c_2(activity);
                        builder.a(menu);
                        builder.d = new GroupMenuListener(holder, activity, group);
                        builder.b();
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
