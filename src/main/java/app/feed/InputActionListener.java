/*
 * Turns clicks on the views of one feed row into actions on its
 * InputFeedFragment.InputItemViewHolder, with one listener instance per view and the integer kind
 * choosing the action. Toggle actions first update the row's displayed state, then send the change
 * through InputActions, TargetRepository or TakeawayLikeHelper. Completing and saving also refresh
 * the feed with updateCursor(true). Several kinds share one action: 0 and 8 save the user, 5 to 7
 * open the input and 12 to 14 open takeaways. Kinds 1, 3, 4, 9 and 10 do nothing when the holder
 * has no input, and kind 4 also stops when the feed has no context.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuInflater;
import android.view.View;

import android.view.Menu;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import app.feed2.TakeawayLikeHelper;
import app.feed2.TargetRepository;
import app.ui.InputActions;

import com.telvodor.android.R;
import com.telvodor.android.activities.RecommendPeopleActivity;
import com.telvodor.android.activities.TakeawayReplyActivity;
import com.telvodor.android.model.Comment;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.User;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;
import androidx.appcompat.view.menu.MenuBuilder;

/** Click handler shared by the views of a feed item; {@code kind} selects the action. */
public final class InputActionListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick. Values 0 to 14 pick named actions, and every other value,
     * negatives included, takes the default reply branch.
     */
    public final int kind;
    /**
     * The view holder of one feed row. Its input, feed fragment, prefs and state setters are what
     * the branches read and update.
     */
    public final InputFeedFragment.InputItemViewHolder fragment;

    @Override
    public final void onClick(View view) {
        boolean added;
        boolean isLiked;
        switch (this.kind) {
            case 0:
                InputFeedFragment.InputItemViewHolder this$0 = this.fragment;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.saveUser();
                return;
            case 1:
                InputFeedFragment.InputItemViewHolder this$02 = this.fragment;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Input input = this$02.input;
                if (input != null) {
                    // Null counts as not completed, so an input whose isCompleted is null or FALSE
                    // gets markedComplete true. The row shows the new state before InputActions
                    // sends the toggle, and updateCursor(true) then refreshes the feed.
                    boolean markedComplete = !Intrinsics.areEqual(input.isCompleted(), Boolean.TRUE);
                    this$02.setMarkCompleteState(markedComplete);
                    InputActions.toggleCompleted(input, this$02.feed.getFeedLocation());
                    this$02.feed.updateCursor(true);
                    return;
                }
                return;
            case 2:
                InputFeedFragment.InputItemViewHolder this$03 = this.fragment;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                // The input goes to toggleQueued without a null check. The returned value, whether
                // the item is now saved, drives the save button.
                added = InputActions.toggleQueued(this$03.input, this$03.itemView, this$03.feed.getFeedLocation());
                this$03.setSaveState(added);
                this$03.feed.updateCursor(true);
                return;
            case 3:
                InputFeedFragment.InputItemViewHolder this$04 = this.fragment;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                Input input2 = this$04.input;
                if (input2 != null) {
                    InputFeedFragment feed = this$04.feed;
                    // This becomes true only for a non-null current user who is in an org.
                    boolean canRecommendToUser = false;
                    User currentUser = feed.getCurrentUser();
                    boolean isOrgUser = currentUser != null && currentUser.isInOrg();
                    if (isOrgUser) {
                        canRecommendToUser = true;
                    }
                    // The recommend screen needs both that and the feed's canRecommend flag. If
                    // either is missing, the item's title and URL go to the system share chooser
                    // as subject and text.
                    if (!canRecommendToUser || !this$04.feed.canRecommend) {
                        Intent shareIntent2 = new Intent("android.intent.action.SEND");
                        shareIntent2.setType("text/plain");
                        shareIntent2.putExtra("android.intent.extra.SUBJECT", input2.getTitle());
                        shareIntent2.putExtra("android.intent.extra.TEXT", input2.getUrl());
                        InputFeedFragment inputFeedFragment = this$04.feed;
                        inputFeedFragment.startActivity(Intent.createChooser(shareIntent2, inputFeedFragment.getString(R.string.share_with_ellipsis)));
                        return;
                    }
                    FragmentActivity activity = this$04.feed.getActivity();
                    Intent intent = new Intent(activity, RecommendPeopleActivity.class);
                    intent.putExtra("input", this$04.input);
                    // The result comes back to the feed fragment under request code 2, with no
                    // options bundle.
                    this$04.feed.startActivityForResult(intent, 2, null);
                    return;
                }
                return;
            case 4:
                InputFeedFragment.InputItemViewHolder this$05 = this.fragment;
                Intrinsics.checkNotNullParameter(this$05, "this$0");
                Input input3 = this$05.input;
                if (input3 != null) {
                    Context ctx = this$05.feed.getContext();
                    if (ctx != null) {
                        // The PopupMenu is never shown. It only supplies a Menu, anchored on the
                        // dots view, for the inflater and for the bottom sheet below.
                        PopupMenu popupMenu = new PopupMenu(ctx, this$05.getMDotsMenu());
                        Menu menu = popupMenu.getMenu();
                        Intrinsics.checkNotNullExpressionValue(menu, "p.menu");
                        Activity activity = this$05.feed.getActivity();
                        // With no attached activity nothing is inflated, and the sheet is built
                        // from an empty menu.
                        if (activity != null) {
                            MenuInflater inflater = activity.getMenuInflater();
                            if (inflater != null) {
                                inflater.inflate(R.menu.input, menu);
                            }
                        }
                        InputFeedFragment feed2 = this$05.feed;
                        Objects.requireNonNull(feed2);
                        // The remove entry is hidden in the saved list, in a personal feed, for
                        // completed items and for required learning. For example, a required item
                        // in the main feed loses it even when not completed.
                        if ((feed2 instanceof SavedListFragment) || feed2.isPersonalFeed() || input3.isCompleted() == Boolean.TRUE || input3.isRequiredLearning()) {
                            menu.removeItem(R.id.menu_remove_item);
                        }
                        // Both prefs default to false when unset. The target and pathway entries
                        // therefore stay only when the pref is true and the input also allows the
                        // action.
                        if (!this$05.prefs.getBoolean("canTarget", false) || !input3.canAddToTarget()) {
                            menu.removeItem(R.id.menu_add_to_target);
                        }
                        if (!this$05.prefs.getBoolean("managePathways", false) || !input3.canAddToPathway()) {
                            menu.removeItem(R.id.menu_add_to_pathway);
                        }
                        com.kennyc.bottomsheet.BottomSheet.Builder builder = new com.kennyc.bottomsheet.BottomSheet.Builder(this$05.feed.getActivity()).setMenu(menu);
                        // The chosen entry is handled by BottomSheetActionListener2, which gets
                        // the input, the feed and this holder.
                        builder.setListener(new BottomSheetActionListener2(input3, feed2, this$05));
                        builder.show();
                        return;
                    }
                    return;
                }
                return;
            case 5:
                InputFeedFragment.InputItemViewHolder this$06 = this.fragment;
                Intrinsics.checkNotNullParameter(this$06, "this$0");
                this$06.openInput();
                return;
            case 6:
                InputFeedFragment.InputItemViewHolder this$07 = this.fragment;
                Intrinsics.checkNotNullParameter(this$07, "this$0");
                this$07.openInput();
                return;
            case 7:
                InputFeedFragment.InputItemViewHolder this$08 = this.fragment;
                Intrinsics.checkNotNullParameter(this$08, "this$0");
                this$08.openInput();
                return;
            case 8:
                InputFeedFragment.InputItemViewHolder this$09 = this.fragment;
                Intrinsics.checkNotNullParameter(this$09, "this$0");
                this$09.saveUser();
                return;
            case 9:
                InputFeedFragment.InputItemViewHolder this$010 = this.fragment;
                Intrinsics.checkNotNullParameter(this$010, "this$0");
                Input input4 = this$010.input;
                if (input4 != null) {
                    // As in case 1, a null enrollment counts as not enrolled, so the new value is
                    // true. The follow button shows enrollment here, and it is updated before
                    // toggleEnrollment runs.
                    boolean enrolled = !Intrinsics.areEqual(input4.isEnrolled(), Boolean.TRUE);
                    this$010.setFollowState(enrolled);
                    InputActions.toggleEnrollment(input4);
                    return;
                }
                return;
            case 10:
                InputFeedFragment.InputItemViewHolder this$011 = this.fragment;
                Intrinsics.checkNotNullParameter(this$011, "this$0");
                Input input5 = this$011.input;
                if (input5 != null) {
                    boolean isFollowing = !Intrinsics.areEqual(input5.isFollowing(), Boolean.TRUE);
                    this$011.setFollowState(isFollowing);
                    TargetRepository targetRepository = TargetRepository.INSTANCE;
                    // For assigned or required learning, the follow change is sent with override
                    // set.
                    boolean shouldOverride = input5.isAssignedLearning() || input5.isRequiredLearning();
                    // The input is updated before a Target is built from it. If buildFromInput
                    // gives null, the row and the input already show the new state, but nothing
                    // reaches the repository.
                    input5.setFollowing(isFollowing);
                    Target target = Target.Companion.buildFromInput(input5);
                    if (target != null) {
                        // The server call, the repository's local follow state and InputActions
                        // all receive the same new value, in that order.
                        targetRepository.sendFollowState(target, isFollowing, shouldOverride);
                        targetRepository.setLocalFollowing(target.getTargetId(), isFollowing);
                        InputActions.setFollowing(input5, isFollowing);
                        return;
                    }
                    return;
                }
                return;
            case 11:
                InputFeedFragment.InputItemViewHolder this$012 = this.fragment;
                Intrinsics.checkNotNullParameter(this$012, "this$0");
                Comment takeaway = this$012.getInputComment();
                if (takeaway != null) {
                    // A null favoritedByUser counts as not liked. The like button flips to the
                    // opposite at once, then the helper sends a like when it was unliked and an
                    // unlike when it was liked.
                    isLiked = Intrinsics.areEqual(takeaway.getFavoritedByUser(), Boolean.TRUE);
                    this$012.setLikeState(!isLiked);
                    if (isLiked) {
                        TakeawayLikeHelper.unlikeTakeaway(this$012.input, takeaway);
                        return;
                    } else {
                        TakeawayLikeHelper.likeTakeaway(this$012.input, takeaway);
                        return;
                    }
                }
                return;
            case 12:
                InputFeedFragment.InputItemViewHolder this$013 = this.fragment;
                Intrinsics.checkNotNullParameter(this$013, "this$0");
                this$013.openTakeaways();
                return;
            case 13:
                InputFeedFragment.InputItemViewHolder this$014 = this.fragment;
                Intrinsics.checkNotNullParameter(this$014, "this$0");
                this$014.openTakeaways();
                return;
            case 14:
                InputFeedFragment.InputItemViewHolder this$015 = this.fragment;
                Intrinsics.checkNotNullParameter(this$015, "this$0");
                this$015.openTakeaways();
                return;
            default:
                InputFeedFragment.InputItemViewHolder this$016 = this.fragment;
                Intrinsics.checkNotNullParameter(this$016, "this$0");
                FragmentActivity hostActivity = this$016.feed.getActivity();
                // The reply screen gets the input, the row's takeaway comment and the current
                // user. Its result returns to the feed under request code 8.
                Intent replyIntent = new Intent(hostActivity, TakeawayReplyActivity.class);
                replyIntent.putExtra("input", this$016.input);
                replyIntent.putExtra("takeaway", this$016.getInputComment());
                replyIntent.putExtra("user", this$016.feed.getCurrentUser());
                this$016.feed.startActivityForResult(replyIntent, 8, null);
                return;
        }
    }

    /**
     * Accepts any kind, and the one-branch switch always stores the holder.
     */
    public InputActionListener(InputFeedFragment.InputItemViewHolder inputItemViewHolder, int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                this.fragment = inputItemViewHolder;
                return;
        }
    }
}
