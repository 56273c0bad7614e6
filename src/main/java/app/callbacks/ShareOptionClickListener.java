/*
 * Handles taps on the options of the share screen, with caseIndex naming the option. Each of
 * options 0 to 5 sends an analytics event, except the copy-and-login option 5. Options 0 and 1
 * send the shared input to the server in the background and jump straight to a confirmation
 * screen. Options 0, 1, 3 and 5 call completeShare after starting the next activity. Options 2 and
 * 4 instead start an activity for a result and leave the share screen open. Any index outside 0 to
 * 5 acts as the Back button.
 */
package app.callbacks;

import rx.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.telvodor.android.Api;
import com.telvodor.android.activities.AddToPathwayActivity;
import com.telvodor.android.activities.AddToTargetActivity;
import com.telvodor.android.activities.ConfirmationType;
import com.telvodor.android.activities.LoginActivity;
import com.telvodor.android.activities.RecommendPeopleActivity;
import com.telvodor.android.activities.ShareActivity;
import com.telvodor.android.activities.ShareConfirmActivity;

import app.feed2.Tracker;

public final class ShareOptionClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final ShareActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0: {
                ShareActivity activity = this.activity;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Tracker.INSTANCE.sendEvent("Content Completed", activity.analyticsProperties);
                // The completion request runs on the io scheduler and is not waited for: the
                // confirmation screen opens at once, and errors go to ShareResultCallback index 1,
                // which only logs them.
                Api.createApiService().addToCollection(activity.buildInput()).subscribeOn(Schedulers.io()).subscribe(CallbackDispatcher2.CALLBACK_2, new ShareResultCallback(activity, 1));
                Intent intent = new Intent(activity, ShareConfirmActivity.class).putExtra("confirmationType", ConfirmationType.MarkedComplete).setFlags(33554432);
                activity.startActivity(intent);
                activity.completeShare();
                break;
            }
            case 1: {
                ShareActivity activity = this.activity;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Tracker.INSTANCE.sendEvent("Content Saved For Later", activity.analyticsProperties);
                // Saving for later follows the same pattern, with errors going to
                // ShareResultCallback index 0; unlike the completed path, this confirmation intent
                // sets no flags.
                Api.createApiService().addToQueue(activity.buildInput()).subscribeOn(Schedulers.io()).subscribe(RequestResultCallback.SHARE_INPUT_RESULT, new ShareResultCallback(activity, 0));
                Intent intent = new Intent(activity, ShareConfirmActivity.class).putExtra("confirmationType", ConfirmationType.Saved);
                activity.startActivity(intent);
                activity.completeShare();
                break;
            }
            case 2: {
                ShareActivity activity = this.activity;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Tracker.INSTANCE.sendEvent("Article Shared", activity.analyticsProperties);
                // Request code 21 tags the result that comes back from the recommend screen, and
                // the share screen stays open while it runs.
                Intent intent = new Intent(activity, RecommendPeopleActivity.class).putExtra("input", activity.buildInput());
                activity.startActivityForResult(intent, 21);
                break;
            }
            case 3: {
                ShareActivity activity = this.activity;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Tracker.INSTANCE.sendEvent("Article Added To Plan", activity.analyticsProperties);
                // The fromShareSheet extra passes a true flag to the target screen along with the
                // input.
                Intent intent = new Intent(activity, AddToTargetActivity.class).putExtra("input", activity.buildInput()).putExtra("fromShareSheet", true).setFlags(33554432);
                activity.startActivity(intent);
                activity.completeShare();
                break;
            }
            case 4: {
                ShareActivity activity = this.activity;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Tracker.INSTANCE.sendEvent("Content Added To Pathway", activity.analyticsProperties);
                Intent intent = new Intent(activity, AddToPathwayActivity.class).putExtra("input", activity.buildInput());
                // Request code 20 tags the result that comes back from the add-to-pathway screen.
                activity.startActivityForResult(intent, 20);
                break;
            }
            case 5: {
                ShareActivity activity = this.activity;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The URL is copied only when it is non-empty and a clipboard manager exists. The
                // login screen opens in every case.
                if (!(activity.sharedUrl == null ? true : activity.sharedUrl.length() == 0) && activity.clipboardManager != null) {
                    ClipData newPlainText = ClipData.newPlainText("Url shared with Sample app", activity.sharedUrl);
                    ClipboardManager clipboardManager = activity.clipboardManager;
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(newPlainText);
                    }
                }
                Intent intent = new Intent(activity, LoginActivity.class).setFlags(268468224);
                activity.startActivity(intent);
                activity.completeShare();
                break;
            }
            default:
                ComponentActivity componentActivity = this.activity;
                int defaultIndex = ShareActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(componentActivity, "this$0");
                componentActivity.onBackPressed();
                break;
        }
    }

    /**
     * The switch has only a default branch, so every index stores the activity in the same way.
     */
    public ShareOptionClickListener(ShareActivity activity, int i) {
        this.caseIndex = i;
        switch (i) {
            default:
                this.activity = activity;
                return;
        }
    }
}
