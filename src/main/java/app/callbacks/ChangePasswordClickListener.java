/*
 * Handles clicks on the change-password screen, with the caseIndex given at construction choosing
 * the action. Index 0 submits the new password through the activity. Any other index opens the
 * login screen and then finishes this activity, which removes it from the back stack.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvodor.android.activities.ChangePasswordActivity;
import com.telvodor.android.activities.LoginActivity;

public final class ChangePasswordClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final ChangePasswordActivity activity;

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0: {
                ChangePasswordActivity activity = this.activity;
                int defaultValue = ChangePasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.submitNewPassword();
                break;
            }
            default: {
                Activity activity = this.activity;
                int defaultValue = ChangePasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The login activity is started before finish(), while this activity is still
                // alive to act as the Intent's context.
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        }
    }

    /**
     * caseIndex is not range-checked, so any value other than 0, negatives included, takes the
     * login path.
     */
    public ChangePasswordClickListener(ChangePasswordActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
}
