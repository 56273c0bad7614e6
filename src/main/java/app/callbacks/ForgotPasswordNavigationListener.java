/*
 * Click listener for the forgot-password screen: mode 0 sends the reset request, and any other
 * mode opens LoginActivity. ForgotPasswordSubmitCallback installs mode 1 on the continue button
 * after a successful request, turning it into a way back to login.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvodor.android.activities.ForgotPasswordActivity;
import com.telvodor.android.activities.LoginActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ForgotPasswordNavigationListener implements View.OnClickListener {
    public final ForgotPasswordActivity activity;
    public final int mode;

    public ForgotPasswordNavigationListener(ForgotPasswordActivity forgotPasswordActivity, int mode) {
        this.mode = mode;
        this.activity = forgotPasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ForgotPasswordActivity forgotPasswordActivity = this.activity;
                int defaultCode = ForgotPasswordActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(forgotPasswordActivity, "this$0");
                forgotPasswordActivity.sendResetRequest();
                return;
            default:
                Activity activity = this.activity;
                int loginDefaultCode = ForgotPasswordActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The forgot-password activity is not finished here, so it stays on the back stack
                // beneath the login screen.
                activity.startActivity(new Intent(activity, LoginActivity.class));
                return;
        }
    }
}
