/*
 * Reveals parts of the share screen once it is ready, with caseIndex choosing which parts. Index 0
 * shows the login prompt and its divider and ends the loading state. Any other index shows the
 * mark-complete and save-for-later options. It also subscribes to three stored permission flags,
 * whose values then drive the remaining options through ShareResultCallback.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;
import android.preference.PreferenceManager;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvodor.android.R;
import com.telvodor.android.activities.ShareActivity;

public final class ShareViewsRunnable implements Runnable {
    public final int caseIndex;
    public final ShareActivity activity;

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0: {
                ShareActivity activity = this.activity;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Nothing changes unless the share_login view exists in the current layout.
                if (activity.findViewById(R.id.share_login) != null) {
                    ((TextView) activity.findViewById(R.id.share_login)).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.share_login_divider).setVisibility(View.VISIBLE);
                    ((ProgressBar) activity.findViewById(R.id.share_loading)).setVisibility(View.GONE);
                    activity.findViewById(R.id.share_loaded).setVisibility(View.VISIBLE);
                }
                break;
            }
            default: {
                ShareActivity activity = this.activity;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // This branch also tests share_login rather than the views it changes, so on a
                // layout without that view it does nothing.
                if (activity.findViewById(R.id.share_login) != null) {
                    ((LinearLayout) activity.findViewById(R.id.share_mark_complete)).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.share_mark_complete_divider).setVisibility(View.VISIBLE);
                    ((LinearLayout) activity.findViewById(R.id.share_queue)).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.share_queue_divider).setVisibility(View.VISIBLE);
                    // The flags are read from the app's default shared preferences. A missing key
                    // reads as false, which ShareResultCallback turns into a hidden option.
                    RxSharedPreferences preferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(activity));
                    Boolean bool = Boolean.FALSE;
                    // asObservable emits the current value on subscription and again on each
                    // change, so these options follow later preference updates too. Indexes 2, 3
                    // and 4 pair with canRecommend, canTarget and managePathways.
                    preferences.getBoolean("canRecommend", bool).asObservable().subscribe(new ShareResultCallback(activity, 2));
                    preferences.getBoolean("canTarget", bool).asObservable().subscribe(new ShareResultCallback(activity, 3));
                    preferences.getBoolean("managePathways", bool).asObservable().subscribe(new ShareResultCallback(activity, 4));
                }
            }
        }
    }

    public ShareViewsRunnable(ShareActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
}
