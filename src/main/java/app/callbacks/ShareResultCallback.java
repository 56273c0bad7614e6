package app.callbacks;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvodor.android.R;
import com.telvodor.android.activities.ShareActivity;
import com.telvodor.android.model.User;

import app.feed2.UserRepository;

/**
 * caseIndex 0 and 1 log failed share requests. Cases 2, 3 and any other value apply a permission
 * flag to the recommend, target and pathway rows.
 */
public final class ShareResultCallback implements ye.b_2 {
    public final int caseIndex;
    public final ShareActivity activity;

    @Override
    public final void d(Object obj) {
        switch (this.caseIndex) {
            case 0: {
                ShareActivity activity = this.activity;
                Throwable th = (Throwable) obj;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                j9.c_2.e(activity, "this$0");
                // The failure is only logged, because the share flow has already moved on.
                lf.a_2.a.p(th, "Error queueing shared URL: %s", activity.sharedUrl);
                return;
            }
            case 1: {
                ShareActivity activity = this.activity;
                Throwable th = (Throwable) obj;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                j9.c_2.e(activity, "this$0");
                lf.a_2.a.p(th, "Error marking shared URL complete: %s", activity.sharedUrl);
                return;
            }
            case 2: {
                ShareActivity activity = this.activity;
                Boolean bool = (Boolean) obj;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                j9.c_2.e(activity, "this$0");
                User user = UserRepository.INSTANCE.getCurrentUser();
                int i;
                // Recommend also needs the user to be in an org; target and pathway only need a
                // signed-in user.
                if (user != null && user.isInOrg()) {
                    j9.c_2.c(bool);
                    if (bool) {
                        i = View.VISIBLE;
                    } else {
                        i = View.GONE;
                    }
                } else {
                    // Without a user the row is hidden whatever the flag says.
                    i = View.GONE;
                }
                ((LinearLayout) activity.findViewById(R.id.share_recommend)).setVisibility(i);
                activity.findViewById(R.id.share_recommend_divider).setVisibility(i);
                ((ProgressBar) activity.findViewById(R.id.share_loading)).setVisibility(View.GONE);
                activity.findViewById(R.id.share_loaded).setVisibility(View.VISIBLE);
                return;
            }
            case 3: {
                ShareActivity activity = this.activity;
                Boolean bool = (Boolean) obj;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                j9.c_2.e(activity, "this$0");
                int i;
                if (UserRepository.INSTANCE.getCurrentUser() != null) {
                    j9.c_2.c(bool);
                    if (bool) {
                        i = View.VISIBLE;
                    } else {
                        i = View.GONE;
                    }
                } else {
                    i = View.GONE;
                }
                ((LinearLayout) activity.findViewById(R.id.share_add_to_target)).setVisibility(i);
                activity.findViewById(R.id.share_add_to_target_divider).setVisibility(i);
                ((ProgressBar) activity.findViewById(R.id.share_loading)).setVisibility(View.GONE);
                activity.findViewById(R.id.share_loaded).setVisibility(View.VISIBLE);
                return;
            }
            default: {
                ShareActivity activity = this.activity;
                Boolean bool = (Boolean) obj;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                j9.c_2.e(activity, "this$0");
                int i;
                if (UserRepository.INSTANCE.getCurrentUser() != null) {
                    j9.c_2.c(bool);
                    if (bool) {
                        i = View.VISIBLE;
                    } else {
                        i = View.GONE;
                    }
                } else {
                    i = View.GONE;
                }
                ((LinearLayout) activity.findViewById(R.id.share_add_to_pathway)).setVisibility(i);
                activity.findViewById(R.id.share_add_to_pathway_divider).setVisibility(i);
                ((ProgressBar) activity.findViewById(R.id.share_loading)).setVisibility(View.GONE);
                activity.findViewById(R.id.share_loaded).setVisibility(View.VISIBLE);
            }
        }
    }

    public ShareResultCallback(ShareActivity activity, int i) {
        this.caseIndex = i;
        this.activity = activity;
    }
}
