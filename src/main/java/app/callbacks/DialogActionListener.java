/*
 * Runs the confirmed action of four different dialogs, chosen by kind from the constructor. These
 * are deleting a takeaway comment, deleting a user target, leaving a group, and dismissing a
 * recommendation from the input feed. first and second hold that kind's two context objects and
 * are cast back in onClick. Takeaway and group removals change local data and send a server
 * request without waiting for it. Target deletion sends its request on the io scheduler and closes
 * the screen at once.
 */
package app.callbacks;

import rx.schedulers.Schedulers;
import timber.log.Timber;
import org.greenrobot.eventbus.EventBus;

import android.content.DialogInterface;

import com.telvodor.android.Api;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.activities.TakeawaysActivity;
import com.telvodor.android.activities.TargetsActivity;
import com.telvodor.android.model.Comment;
import com.telvodor.android.model.Comments;
import com.telvodor.android.model.Group;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Target;
import com.google.gson.Gson;
import com.segment.analytics.Properties;

import org.apache.commons.lang3.ArrayUtils;

import app.browse.adapters.GroupCardViewHolder;
import app.events.CommentDeletedEvent;
import app.feed.InputFeedFragment;
import app.feed2.FeedWriter;
import app.feed2.TakeawayCommentsConsumer;
import app.feed2.Tracker;
import app.ui.InputActions;
import kotlin.jvm.internal.Intrinsics;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                TakeawaysActivity this$0 = (TakeawaysActivity) first;
                TakeawaysActivity.TakeawayViewHolder this$1 = (TakeawaysActivity.TakeawayViewHolder) second;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(this$1, "this$1");

                Input input = this$0.input;
                Comment takeaway = this$1.comment;
                // complete and beforeEdits are handed to the error handler of the delete request
                // below.
                TakeawaysTask complete = new TakeawaysTask(this$0, 2);

                Tracker tracker = Tracker.INSTANCE;
                Properties properties = new Properties();
                // The input id, as a string, is the category property of the tracked event.
                String category = String.valueOf(input.getInputId());
                properties.put("category", category);
                tracker.sendEvent("Takeaway Deleted", properties);

                // A takeaway without an id is only tracked; nothing is removed locally or on the
                // server.
                if (takeaway.getId() != null) {
                    Api.ApiService apiService = Api.createApiService();

                    // Remove comment from input
                    String beforeEdits = new Gson().toJson(input.getComments());
                    Comments comments;
                    // Only the first Comments entry is searched.
                    if (input.getComments() != null && input.getComments().length > 0) {
                        comments = input.getComments()[0];
                        if (comments.getFeed() != null && comments.getFeed().length > 0) {
                            int i1 = 0;
                            // A top-level match is removed from the feed. Otherwise that comment's
                            // replies are searched, and the first match at either level ends the
                            // loop. Example: if the id is the second reply of the third comment,
                            // the feed length stays the same and that comment's replies drop from
                            // n to n-1.
                            while (i1 < comments.getFeed().length) {
                                Comment comment = comments.getFeed()[i1];
                                if (takeaway.getId().equals(comment.getId())) {
                                    comments.setFeed(ArrayUtils.remove(comments.getFeed(), i1));
                                    // The remaining count drops by one only for a top-level match.
                                    // A null count becomes 0, not -1.
                                    comments.setRemainingComments(comments.getRemainingComments() == null ? 0 : comments.getRemainingComments() - 1);
                                    break;
                                } else if (comment.getReplies() != null && comment.getReplies().length > 0) {
                                    boolean replyDeleted = false;
                                    for (int i2 = 0; i2 < comment.getReplies().length; i2++) {
                                        Comment reply = comment.getReplies()[i2];
                                        if (takeaway.getId().equals(reply.getId())) {
                                            comment.setReplies(ArrayUtils.remove(comment.getReplies(), i2));
                                            replyDeleted = true;
                                            break;
                                        }
                                    }
                                    if (replyDeleted) {
                                        break;
                                    }
                                }
                                i1++;
                            }
                            // The database update and CommentDeletedEvent run whenever the feed is
                            // non-empty, even if no comment matched.
                            input.updateDb();

                            CommentDeletedEvent event = new CommentDeletedEvent();
                            EventBus.getDefault().post(event);
                        }
                    }

                    // The server delete is started only after the local change and event. In
                    // RxJava 1 the second subscribe argument is the error handler.
                    apiService.deleteComment(takeaway.getId()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(RequestResultCallback.TAKEAWAY_RESPONSE, new TakeawayCommentsConsumer(input, beforeEdits, complete, 0));
                }
                return;
            case 1:
                // Delete the user target
                Target target = (Target) first;
                TargetsActivity this$02 = (TargetsActivity) second;
                int i2 = TargetsActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(target, "$target");
                Intrinsics.checkNotNullParameter(this$02, "this$0");

                // The target id is sent as the user target id. FeedWriter kinds 2 and 3 are the
                // success and error handlers.
                long userTargetId = target.getTargetId();
                Api.createApiService().deleteUserTarget(userTargetId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new FeedWriter(userTargetId, 2), new FeedWriter(userTargetId, 3));
                // The activity finishes right away, without waiting for the delete request.
                this$02.finish();
                return;
            case 2:
                Group group = (Group) this.first;
                GroupCardViewHolder this$03 = (GroupCardViewHolder) this.second;

                Intrinsics.checkNotNullParameter(group, "$g");
                Intrinsics.checkNotNullParameter(this$03, "this$0");

                Api.ApiService apiService = Api.createApiService();
                // The local removal below does not wait for the result of the leave request.
                apiService.leaveGroup(group.getGroupId()).subscribe(RequestCallbacks.RESPONSE_IGNORED, RequestResultCallback.LEAVE_GROUP_ERROR);

                // Remove the group
                storage.Database db = TelvodorApplication.getDatabase();
                // Both deletes share one transaction. markSuccessful() is reached only if both succeed, and end()
                // always runs in finally.
                storage.Database.Transaction transaction = db.newTransaction();
                Intrinsics.checkNotNullExpressionValue(transaction, "db.newTransaction()");
                try {
                    db.delete("groups", "_id=?", String.valueOf(group.getGroupId()));
                    db.delete("user_group", "GroupId=?", String.valueOf(group.getGroupId()));
                    transaction.markSuccessful();
                } catch (Exception ex) {
                    Timber.e(ex, "Failed to remove group from local DB");
                } finally {
                    transaction.end();
                }

                // groupEvents is optional. It is invoked after the transaction ends, whether or
                // not the deletes succeeded.
                if (this$03.groupEvents != null) {
                    this$03.groupEvents.invoke();
                }

                return;
        }
        // Kind 3, and any value above 2, dismisses the recommendation for the holder's input and
        // then calls updateCursor(false) on the fragment.
        InputFeedFragment.InputItemViewHolder this$02 = (InputFeedFragment.InputItemViewHolder) first;
        InputFeedFragment this$1 = (InputFeedFragment) second;
        Intrinsics.checkNotNullParameter(this$02, "this$0");
        Intrinsics.checkNotNullParameter(this$1, "this$1");
        InputActions.dismissRecommendation(this$02.input, true);
        this$1.updateCursor(false);
    }

    public DialogActionListener(TakeawaysActivity activity, TakeawaysActivity.TakeawayViewHolder takeawayViewHolder) {
        this.kind = 0;
        this.first = activity;
        this.second = takeawayViewHolder;
    }

    public DialogActionListener(Target target, TargetsActivity this$0) {
        this.kind = 1;
        this.first = target;
        this.second = this$0;
    }

    public DialogActionListener(Group g, GroupCardViewHolder this$0) {
        this.kind = 2;
        this.first = g;
        this.second = this$0;
    }

    public DialogActionListener(InputFeedFragment.InputItemViewHolder this$0, InputFeedFragment this$1) {
        this.kind = 3;
        this.first = this$0;
        this.second = this$1;
    }
}
