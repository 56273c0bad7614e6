/*
 * Stores one page from a paged network response in the local database, and handles one of two
 * loads chosen by kind. One load keeps a collection's inputs in user_input and input; the other
 * keeps a user's follower or following list in followers and user. Each branch first checks the
 * response status. On the first page (offset 0) it deletes the rows stored earlier for the same
 * collection or user. It then writes each item with ordering offset plus index inside one
 * transaction. The listener is notified from a finally block, so it hears back even when the loop
 * stops early.
 */
package app.feed2;

import android.text.TextUtils;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.Follower;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Resource;
import com.telvodor.android.model.User;
import com.telvodor.android.model.UserInput;
import com.telvodor.android.model.network.CollectionResponse;
import com.telvodor.android.model.network.UserItem;
import com.telvodor.android.model.network.UserListResponse;

import retrofit2.Response;
import rx.functions.Action1;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import com.squareup.phrase.Phrase;
import storage.Database;
import app.ui.StateListener;

import java.util.List;
import java.util.regex.Pattern;

/**
 * kind selects the branch in call: 0 handles collection pages and any other value handles follower
 * lists; listener, id and flag change meaning with it.
 */
public final class PagedLoadConsumer<T> implements Action1<T> {
    public final int kind;
    public final Object listener;
    public final Long id;
    public final int offset;
    /**
     * Means markCompleted for collection pages and following for follower lists.
     */
    public final boolean flag;

    @Override
    public final void call(T obj) {
        switch (this.kind) {
            case 0: {
                InputRepository.ListCallback pagingListener = (InputRepository.ListCallback) this.listener;
                Long collectionId = this.id;
                int offset = this.offset;
                boolean markCompleted = this.flag;
                Response response = (Response) obj;
                Intrinsics.checkNotNullParameter(pagingListener, "$pagingListener");
                if (response.isSuccessful()) {
                    CollectionResponse body = (CollectionResponse) response.body();
                    if (body != null) {
                        List inputs = body.getInputs();
                        if (inputs == null) {
                            // A missing inputs list is treated as an empty page.
                            inputs = java.util.Collections.emptyList();
                        }
                        // Both null and false count as no more items.
                        boolean hasMoreItems = Intrinsics.areEqual(body.getHasMoreItems(), Boolean.TRUE);
                        // Only an empty page with no more items skips the database; an empty page
                        // that claims more items still opens a transaction, and at offset 0 this
                        // clears the stored collection.
                        if (inputs.isEmpty() && !hasMoreItems) {
                            pagingListener.onResult(false, hasMoreItems);
                        } else {
                            Database db = TelvodorApplication.getDatabase();
                            Database.Transaction transaction = db.newTransaction();
                            Intrinsics.checkNotNullExpressionValue(transaction, "db.newTransaction()");
                            try {
                                // Feed type key for this collection; for example, collectionId 7
                                // gives "Collection-7", matching the rows removed at offset 0.
                                String feedType = Intrinsics.stringPlus("Collection-", collectionId);
                                if (offset == 0) {
                                    db.delete("user_input", "FeedType=?", feedType);
                                }
                                int size = inputs.size();
                                for (int i = 0; i < size; i++) {
                                    Input input = (Input) inputs.get(i);
                                    UserInput userInput = new UserInput();
                                    Long inputId = input.getInputId();
                                    // A null input id throws here; the finally block still ends
                                    // the transaction unmarked and calls onResult, and the
                                    // exception then leaves call.
                                    Intrinsics.checkNotNull(inputId);
                                    userInput.setInputId(inputId);
                                    // Example: a page loaded at offset 20 gives its third input (i
                                    // = 2) ordering 22.
                                    userInput.setOrdering(i + offset);
                                    userInput.setFeedType(feedType);
                                    if (!TextUtils.isEmpty(input.getSummary())) {
                                        String summary = input.getSummary();
                                        String collapsedSummary;
                                        if (summary == null) {
                                            collapsedSummary = null;
                                        } else {
                                            // collapse every run of whitespace into a single space
                                            Pattern pattern = Pattern.compile("\\s+");
                                            Intrinsics.checkNotNullExpressionValue(pattern, "Pattern.compile(pattern)");
                                            // For example, "a \n\t b" becomes "a b".
                                            collapsedSummary = pattern.matcher(summary).replaceAll(" ");
                                            Intrinsics.checkNotNullExpressionValue(collapsedSummary,
                                                    "nativePattern.matcher(in\u2026).replaceAll(replacement)");
                                        }
                                        input.setSummary(collapsedSummary);
                                    }
                                    // Any non-null queue item id marks the input as queued.
                                    if (input.getQueueItemId() != null) {
                                        input.setQueued(Boolean.TRUE);
                                    }
                                    Resource reference = input.getReference();
                                    // Display and progress fields are copied from the referenced
                                    // resource when one is present, overwriting the input's own
                                    // values.
                                    if (reference != null) {
                                        input.setDurationDisplay(reference.getDurationDisplay());
                                        input.setExternalCompletionOnly(reference.getExternalCompletionOnly());
                                        input.setFollowing(reference.getIsFollowing());
                                        input.setEnrolled(reference.getIsEnrolled());
                                        input.setCompleted(reference.getIsCompleted());
                                    }
                                    // Applied after the reference copy, so markCompleted wins over
                                    // the reference's completion state.
                                    if (markCompleted) {
                                        input.setCompleted(Boolean.TRUE);
                                    }
                                    db.insert("user_input", userInput.getContentValues(), 5);
                                    db.insert("input", input.getContentValues(), 5);
                                }
                                transaction.setSuccessful();
                            } finally {
                                transaction.end();
                                // Runs whether or not the loop finished; the first argument only
                                // says whether this page had any inputs.
                                pagingListener.onResult(inputs.size() > 0, hasMoreItems);
                            }
                        }
                    }
                } else {
                    Timber.e(new Exception("Failed to download collection for user"),
                            "Failed to download collection for user");
                    pagingListener.onFailure();
                }
                return;
            }
            // Handles the follower branch, built by the StateListener constructor with kind 1.
            default: {
                StateListener pagingListener = (StateListener) this.listener;
                int offset = this.offset;
                Long userId = this.id;
                boolean following = this.flag;
                Response followResponse = (Response) obj;
                Intrinsics.checkNotNullParameter(pagingListener, "$pagingListener");
                Intrinsics.checkNotNullParameter(followResponse, "followResponse");
                boolean successful = followResponse.isSuccessful();
                String listName = "followers";
                if (successful) {
                    UserListResponse body = (UserListResponse) followResponse.body();
                    List<UserItem> list;
                    if (body == null) {
                        list = null;
                    } else {
                        list = body.getItems();
                    }
                    // The body is read a second time here to get the paging flag; a missing body
                    // means no more items.
                    UserListResponse pageBody = (UserListResponse) followResponse.body();
                    boolean hasMoreItems;
                    if (pageBody == null || !pageBody.getHasMoreItems()) {
                        hasMoreItems = false;
                    } else {
                        hasMoreItems = true;
                    }
                    // A null list, or an empty list with no more items, skips the database and
                    // only reports hasMoreItems.
                    if (list != null && (!list.isEmpty() || hasMoreItems)) {
                        Database db = TelvodorApplication.getDatabase();
                        Database.Transaction transaction = db.newTransaction();
                        Intrinsics.checkNotNullExpressionValue(transaction, "db.newTransaction()");
                        try {
                            if (offset == 0) {
                                // Phrase fills in the column names, which yields the condition
                                // "RefUserId=? AND IsFollowing=?".
                                Phrase query = Phrase.from("{userid}=? AND {isfollowing}=?");
                                query.put("userid", "RefUserId");
                                query.put("isfollowing", "IsFollowing");
                                // Deletes only the rows for this user and this direction, with the
                                // following flag stored as "1" or "0".
                                db.delete("followers", query.format().toString(), userId.toString(),
                                        String.valueOf(following ? 1 : 0));
                            }
                            int size = list.size();
                            for (int i = 0; i < size; i++) {
                                UserItem item = list.get(i);
                                User userProfile = item.getUserProfile();
                                if (userProfile == null) {
                                    // an item without a profile ends the page without committing it
                                    return;
                                }
                                // The item's follow flags are copied onto the profile before it is
                                // written to the user table.
                                userProfile.setUserFollows(item.getUserFollowing());
                                userProfile.setViewersCanFollow(item.getViewersCanFollow());
                                Follower follower = new Follower();
                                follower.setUserId(userId);
                                User followerProfile = item.getUserProfile();
                                // Stays 0 when the item's profile has no profile key.
                                long followerId = 0L;
                                if (followerProfile != null) {
                                    Long userProfileKey = followerProfile.getUserProfileKey();
                                    if (userProfileKey != null) {
                                        followerId = userProfileKey;
                                    }
                                }
                                follower.setFollowerId(followerId);
                                // Ordering is offset plus index, so a page loaded at offset 40
                                // numbers its rows 40, 41 and so on.
                                follower.setOrdering(offset + i);
                                follower.setFollowing(following);
                                db.insert("followers", follower.getContentValues(), 5);
                                // When the insert returns -1, the existing user row with the same
                                // UserProfileId is updated with the new values instead.
                                if (db.insert("user", userProfile.getContentValues(), 4) == -1L) {
                                    db.update("user", userProfile.getContentValues(), "UserProfileId=?",
                                            userProfile.getUserProfileId());
                                }
                            }
                            transaction.setSuccessful();
                        } finally {
                            transaction.end();
                            // Runs from finally, so the listener is also notified when a
                            // profile-less item returns early from the loop.
                            pagingListener.onComplete(hasMoreItems);
                        }
                    } else {
                        pagingListener.onComplete(hasMoreItems);
                    }
                } else {
                    // Gives "Failed to download follow list for user" when following is true,
                    // otherwise "Failed to download followers for user".
                    String message = new StringBuilder().append("Failed to download ")
                            .append(following ? "follow list" : listName).append(" for user").toString();
                    Timber.e(new Exception(message), message);
                    pagingListener.onFailure();
                }
                return;
            }
        }
    }

    /**
     * Builds a collection-page consumer (kind 0); in this constructor id comes before offset, the
     * reverse of the follower constructor.
     */
    public PagedLoadConsumer(InputRepository.ListCallback listener, Long id, int offset, boolean flag) {
        this.kind = 0;
        this.listener = listener;
        this.id = id;
        this.offset = offset;
        this.flag = flag;
    }

    /**
     * Builds a follower-list consumer (kind 1), taking offset before id.
     */
    public PagedLoadConsumer(StateListener listener, int offset, Long id, boolean flag) {
        this.kind = 1;
        this.listener = listener;
        this.offset = offset;
        this.id = id;
        this.flag = flag;
    }
}
