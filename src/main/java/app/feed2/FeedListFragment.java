package app.feed2;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.model.network.TargetSearchResponse;
import com.telvodor.android.model.network.UserPathwaysResponse;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles a response for a feed. Kind 0 stores pathways and any other kind stores targets; feedId
 * only builds the feed type key.
 */
public final class FeedListFragment implements ye.b_2 {
    public final boolean isRefresh;
    public final long feedId;

    public FeedListFragment(long feedId, boolean isRefresh, int kind) {
        this.kind = kind;
        this.feedId = feedId;
        this.isRefresh = isRefresh;
    }
    public final int kind;
    @Override
    public final void d(Object obj) {
        switch (this.kind) {
            case 0:
                UserPathwaysResponse userPathwaysResponse = (UserPathwaysResponse) ((ge.p_2) obj).b;
                if (userPathwaysResponse != null) {
                    // The h call and all three saveInputs calls share one transaction. If any of
                    // them throws, d() is skipped and the finally block still calls a().
                    sa.a_2 db = TelvodorApplication.getDatabase();
                    sa.a_2.f_2 transaction = db.A();
                    Intrinsics.checkNotNullExpressionValue(transaction, "db.newTransaction()");
                    // For feedId 42 this gives "Pathways-42".
                    String feedType = Intrinsics.stringPlus("Pathways-", Long.valueOf(this.feedId));
                    try {
                        // The same state object goes to all three saveInputs calls, in the order
                        // following, authoring, completed.
                        dc.r_2 state = new dc.r_2();
                        db.h("user_input", "FeedType=?", feedType);
                        InputSaver.saveInputs(state, feedType, db, isRefresh, userPathwaysResponse.getEnrolledPathways(), R.string.following);
                        InputSaver.saveInputs(state, feedType, db, isRefresh, userPathwaysResponse.getAuthoredPathways(), R.string.authoring);
                        InputSaver.saveInputs(state, feedType, db, isRefresh, userPathwaysResponse.getCompletedPathways(), R.string.completed);
                        transaction.d();
                        return;
                    } finally {
                        transaction.a();
                    }
                } else {
                    return;
                }
            default:
                TargetSearchResponse targetSearchResponse = (TargetSearchResponse) ((ge.p_2) obj).b;
                if (targetSearchResponse != null) {
                    // Targets go under "UserTargets-<feedId>". A null response body writes
                    // nothing.
                    TargetRepository.saveTargets(TargetRepository.INSTANCE, targetSearchResponse.getResults(), Intrinsics.stringPlus("UserTargets-", Long.valueOf(this.feedId)), 0, isRefresh, 4);
                    return;
                } else {
                    return;
                }
        }
    }
}
