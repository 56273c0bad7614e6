/*
 * Receives results for the share screen. It works both as an RxJava 1 Action1 and as an RxJava 2
 * Consumer, and accept forwards to call. Indexes 0 and 1 log failures of the save-for-later and
 * mark-complete requests together with the shared URL. Index 2, index 3 and any other index each
 * take a permission flag. Each shows or hides the recommend, add-to-target or add-to-pathway
 * option with its divider, then swaps the loading spinner for the loaded content.
 */
package app.callbacks;

import io.reactivex.functions.Consumer;
import rx.functions.Action1;

import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvodor.android.R;
import com.telvodor.android.activities.ShareActivity;
import com.telvodor.android.model.User;

import app.feed2.UserRepository;

public final class ShareResultCallback<T> implements Action1<T>, Consumer<T> {
    public final int caseIndex;
    public final ShareActivity activity;

    @Override
    public final void call(Object obj) {
        switch (this.caseIndex) {
            case 0: {
                ShareActivity activity = this.activity;
                Throwable th = (Throwable) obj;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Failures are only logged with the URL, and nothing is shown to the user, since
                // the confirmation screen opened before the request finished.
                Timber.w(th, "Error queueing shared URL: %s", activity.sharedUrl);
                return;
            }
            case 1: {
                ShareActivity activity = this.activity;
                Throwable th = (Throwable) obj;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Timber.w(th, "Error marking shared URL complete: %s", activity.sharedUrl);
                return;
            }
            case 2: {
                ShareActivity activity = this.activity;
                Boolean bool = (Boolean) obj;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                User user = UserRepository.INSTANCE.getCurrentUser();
                int i;
                // Recommend needs a signed-in user who belongs to an org as well as a true flag.
                // With no user, or a user outside an org, the option stays hidden whatever the
                // flag says; a user in an org with a false flag also gets GONE.
                if (user != null && user.isInOrg()) {
                    // checkNotNull throws on a null flag, but only when that flag is actually
                    // consulted; without a qualifying user a null flag passes unchecked.
                    Intrinsics.checkNotNull(bool);
                    if (bool) {
                        i = View.VISIBLE;
                    } else {
                        i = View.GONE;
                    }
                } else {
                    i = View.GONE;
                }
                ((LinearLayout) activity.findViewById(R.id.share_recommend)).setVisibility(i);
                activity.findViewById(R.id.share_recommend_divider).setVisibility(i);
                ((ProgressBar) activity.findViewById(R.id.share_loading)).setVisibility(View.GONE);
                // Every flag result also ends loading, so whichever of the three arrives first
                // reveals the loaded content, and later ones only adjust their own option.
                activity.findViewById(R.id.share_loaded).setVisibility(View.VISIBLE);
                return;
            }
            case 3: {
                ShareActivity activity = this.activity;
                Boolean bool = (Boolean) obj;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int i;
                // Add to target needs only a signed-in user, not org membership, before the flag
                // is used.
                if (UserRepository.INSTANCE.getCurrentUser() != null) {
                    Intrinsics.checkNotNull(bool);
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
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int i;
                // Any index other than 0 to 3 lands here and drives the add-to-pathway option.
                if (UserRepository.INSTANCE.getCurrentUser() != null) {
                    Intrinsics.checkNotNull(bool);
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

    /**
     * The permission flags (cases 2 to 4) arrive from preference observables.
     */
    @Override
    public final void accept(Object obj) {
        call(obj);
    }

    public ShareResultCallback(ShareActivity activity, int i) {
        this.caseIndex = i;
        this.activity = activity;
    }
}
