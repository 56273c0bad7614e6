/*
 * Stores one page of a group's activity feed from a network response in the local database and
 * reports the outcome to a paging callback. On a successful response, call turns each activity
 * into an input row. Each row gets a display pretext, its matching statistics and comment entry,
 * and an ordering entry under a per-group feed type. All writes for a page share one transaction.
 * On the first page (offset 0), the group's old entries are deleted and an optional post-box entry
 * is placed first. Download or save failures are logged and reported through onFailure.
 */
package app.feed2;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.CardPretext;
import com.telvodor.android.model.Comments;
import com.telvodor.android.model.GroupActivity;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Statistics;
import com.telvodor.android.model.UserInput;
import com.telvodor.android.model.network.GroupFeedResponse;

import retrofit2.Response;
import kotlin.jvm.functions.Function1;
import rx.functions.Action1;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import storage.Database;

import java.util.List;

public final class GroupFeedLoadConsumer<T> implements Action1<T> {
    public final Long groupId;

    public final InputRepository.ListCallback pagingListener;

    /**
     * Number of items already loaded before this page; 0 marks the first page, which clears the
     * group's stored entries and may add the post box.
     */
    public final int offset;

    /**
     * When true, every activity's ordering shifts up by one so the post box at ordering 0 stays
     * ahead of all activities.
     */
    public final boolean showPostBox;

    /**
     * Optional, may be null; when set, it is invoked with the creation date of each activity that
     * is stored.
     */
    public final Function1 dateCallback;

    public GroupFeedLoadConsumer(Long groupId, InputRepository.ListCallback pagingListener, int offset, boolean showPostBox, Function1 dateCallback) {
        this.groupId = groupId;
        this.pagingListener = pagingListener;
        this.offset = offset;
        this.showPostBox = showPostBox;
        this.dateCallback = dateCallback;
    }

    @Override
    public void call(T obj) {
        Long groupId = this.groupId;
        final InputRepository.ListCallback listCallback = this.pagingListener;
        final int offset = this.offset;
        boolean showPostBox = this.showPostBox;
        final Function1 dateCallback = this.dateCallback;
        // The value from the observable is cast to a Retrofit Response, so any other type fails
        // here with ClassCastException.
        Response apiResponse = (Response) obj;
        Intrinsics.checkNotNullParameter(listCallback, "$pagingListener");
        if (apiResponse.isSuccessful()) {
            GroupFeedResponse groupFeedResponse = (GroupFeedResponse) apiResponse.body();
            if (groupFeedResponse != null) {
                // Feed type key for every row of this group; for example, groupId 42 gives
                // "Group42", and the offset-0 delete uses the same key to find the group's old
                // entries.
                String str = Intrinsics.stringPlus("Group", groupId);
                List<GroupActivity> groupActivities = groupFeedResponse.getActivities();
                // An empty page reports onResult(false, false) and leaves stored rows untouched,
                // even when offset is 0.
                if (groupActivities.isEmpty()) {
                    listCallback.onResult(false, false);
                } else {
                    Database db = TelvodorApplication.getDatabase();
                    Database.Transaction transaction = db.newTransaction();
                    Intrinsics.checkNotNullExpressionValue(transaction, "db.newTransaction()");
                    // Becomes true only after setSuccessful, so the finally block can tell a
                    // committed page from one whose failure was already reported in the catch
                    // block.
                    boolean saved = false;
                    try {
                        //Delete all records if this is first offset
                        if (offset == 0) {
                            db.delete("user_input", "FeedType=?", str);
                            if (showPostBox) {
                                UserInput userInput = new UserInput();
                                // The post-box entry uses input id -1 and ordering 0, and is
                                // paired with the input row built by groupPostBoxFrom.
                                userInput.setInputId(-1L);
                                userInput.setOrdering(0);
                                userInput.setFeedType(str);
                                db.insert("user_input", userInput.getContentValues(), 5);
                                db.insert("input", Input.Companion.groupPostBoxFrom().getContentValues(), 5);
                            }
                        }
                        int index = 0;
                        for (GroupActivity groupActivity : groupActivities) {
                            int position = index++;
                            if (position < 0) {
                                // the running index has wrapped around
                                kotlin.collections.CollectionsKt.throwIndexOverflow();
                            }
                            Input from = Input.Companion.from(groupActivity);
                            Long inputId = from.getInputId();
                            // An activity whose converted input has no id is skipped, but position
                            // has already advanced, so the ordering values of later activities
                            // keep their gap.
                            if (inputId != null) {
                                long id = inputId;
                                String reasonForDisplay = groupActivity.getReasonForDisplay();
                                if (reasonForDisplay != null) {
                                    from.setReasonForDisplay(reasonForDisplay);
                                }
                                String pretextReason = groupActivity.getReasonForDisplay();
                                // A null reason is stored as an empty string; the pretext row is
                                // inserted first so its key can be referenced by the user_input
                                // row below.
                                CardPretext pretext = new CardPretext(groupActivity.getUser(), null,
                                        pretextReason == null ? "" : pretextReason);
                                db.insert("CardPretext", pretext.getContentValues(), 5);
                                Statistics statistics = null;
                                // Statistics and comments are matched on both input id and input
                                // type; the first match wins, and when nothing matches the
                                // statistics are set to null.
                                for (Statistics candidate : groupFeedResponse.getStatistics()) {
                                    if (Intrinsics.areEqual(candidate.getInputId(), from.getInputId())
                                            && Intrinsics.areEqual(candidate.getInputType(), from.getInputType())) {
                                        statistics = candidate;
                                        break;
                                    }
                                }
                                from.setStatistics(statistics);
                                Comments comments = null;
                                for (Comments candidate : groupFeedResponse.getComments()) {
                                    if (Intrinsics.areEqual(candidate.getObjectId(), from.getInputId())
                                            && Intrinsics.areEqual(candidate.getObjectType(), from.getInputType())) {
                                        comments = candidate;
                                        break;
                                    }
                                }
                                if (comments != null) {
                                    from.setComments(new Comments[]{comments});
                                }
                                UserInput userInput2 = new UserInput();
                                userInput2.setInputId(id);
                                // Example: offset 20, position 3 and the post box shown give
                                // ordering 24; on the first page the first activity gets 1, right
                                // after the post box at 0.
                                userInput2.setOrdering(position + offset + (showPostBox ? 1 : 0));
                                userInput2.setFeedType(str);
                                userInput2.setCardPretextRef(pretext.getPk());
                                db.insert("user_input", userInput2.getContentValues(), 5);
                                db.insert("input", from.getContentValues(), 5);
                                if (dateCallback != null) {
                                    dateCallback.invoke(groupActivity.getDateCreated());
                                }
                            }
                        }
                        transaction.setSuccessful();
                        saved = true;
                    } catch (Exception exc) {
                        Timber.e(exc, "Failed to save items to DB");
                        listCallback.onFailure();
                    } finally {
                        transaction.end();
                        // Runs after the transaction ends, whether or not an exception was caught.
                        // A failed save has already reported onFailure, so only a saved page reports a result.
                        if (saved) {
                            listCallback.onResult(true, true);
                        }
                    }
                }
            }
        } else {
            // A response that is not successful is logged with a fresh exception so a stack trace
            // is recorded, then reported through onFailure.
            Timber.e(new Exception("Failed to download group feed"), "Failed to download group feed");
            listCallback.onFailure();
        }
    }
}
