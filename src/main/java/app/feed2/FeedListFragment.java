/*
 * Handles a successful Retrofit response for one feed id. Kind 0 replaces the stored pathway lists
 * for that feed, and any other kind saves target search results for it. A null response body
 * writes nothing, and isRefresh is passed to the storage helpers unchanged.
 */
package app.feed2;

import retrofit2.Response;
import rx.functions.Action1;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.model.network.TargetSearchResponse;
import com.telvodor.android.model.network.UserPathwaysResponse;

import kotlin.jvm.internal.Intrinsics;

public final class FeedListFragment<T> implements Action1<T> {
    public final boolean isRefresh;
    public final long feedId;

    public FeedListFragment(long feedId, boolean isRefresh, int kind) {
        this.kind = kind;
        this.feedId = feedId;
        this.isRefresh = isRefresh;
    }
    public final int kind;
    @Override
    public final void call(T obj) {
        switch (this.kind) {
            case 0:
                // The cast assumes kind 0 is only ever paired with a response whose body is a
                // UserPathwaysResponse. Any other body type throws ClassCastException.
                UserPathwaysResponse userPathwaysResponse = (UserPathwaysResponse) ((Response) obj).body();
                if (userPathwaysResponse != null) {
                    // The delete call and all three saveInputs calls share one transaction. If any of
                    // them throws, markSuccessful() is skipped and the finally block still calls end().
                    storage.Database db = TelvodorApplication.getDatabase();
                    storage.Database.Transaction transaction = db.newTransaction();
                    Intrinsics.checkNotNullExpressionValue(transaction, "db.newTransaction()");
                    // For feedId 12 this gives "Pathways-12". The delete and all three groups
                    // below use this same feed type.
                    String feedType = Intrinsics.stringPlus("Pathways-", Long.valueOf(this.feedId));
                    try {
                        // One IntRef is passed to each saveInputs call in turn, so anything the
                        // first call records in it is still there for the next. The fixed order
                        // enrolled, authored, completed decides which group InputSaver handles
                        // first.
                        kotlin.jvm.internal.Ref.IntRef state = new kotlin.jvm.internal.Ref.IntRef();
                        // Old rows for this feed type are removed whether or not isRefresh is set.
                        db.delete("user_input", "FeedType=?", feedType);
                        InputSaver.saveInputs(state, feedType, db, isRefresh, userPathwaysResponse.getEnrolledPathways(), R.string.following);
                        InputSaver.saveInputs(state, feedType, db, isRefresh, userPathwaysResponse.getAuthoredPathways(), R.string.authoring);
                        InputSaver.saveInputs(state, feedType, db, isRefresh, userPathwaysResponse.getCompletedPathways(), R.string.completed);
                        transaction.markSuccessful();
                        return;
                    } finally {
                        transaction.end();
                    }
                } else {
                    return;
                }
            default:
                TargetSearchResponse targetSearchResponse = (TargetSearchResponse) ((Response) obj).body();
                if (targetSearchResponse != null) {
                    // For feedId 12 the results are saved under "UserTargets-12". The 0 and
                    // isRefresh are passed through as they are.
                    TargetRepository.INSTANCE.saveTargets(targetSearchResponse.getResults(), Intrinsics.stringPlus("UserTargets-", Long.valueOf(this.feedId)), 0, isRefresh);
                    return;
                } else {
                    return;
                }
        }
    }
}
