/*
 * Handles the forgot-password request outcome as its error subscriber (mode 0) or success
 * subscriber (other modes). On error it clears the activity's requestInProgress flag and hands the
 * Throwable and progress dialog to DispatchingCallback. On success, if the activity is neither
 * finishing nor destroyed, it dismisses the dialog, hides the email input, shows the sent message
 * and turns the continue button into a login link through ForgotPasswordNavigationListener mode 1.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.widget.TextView;

import com.telvodor.android.R;
import com.telvodor.android.activities.ForgotPasswordActivity;
import com.telvodor.android.views.TextInput;
import com.google.android.material.button.MaterialButton;

import app.ui.ExtensionsKt;
import kotlin.jvm.internal.Intrinsics;
import rx.functions.Action1;

public final class ForgotPasswordSubmitCallback<T> implements Action1<T> {
    public final ForgotPasswordActivity activity;
    public final ProgressDialog progressDialog;
    public final int mode;

    public ForgotPasswordSubmitCallback(ForgotPasswordActivity forgotPasswordActivity, ProgressDialog progressDialog, int mode) {
        this.mode = mode;
        this.activity = forgotPasswordActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void call(Object obj) {
        switch (this.mode) {
            case 0:
                ForgotPasswordActivity forgotPasswordActivity = this.activity;
                ProgressDialog progressDialog = this.progressDialog;
                Throwable error = (Throwable) obj;
                int defaultCode = ForgotPasswordActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(forgotPasswordActivity, "this$0");
                // Only the error branch resets this flag; the success branch leaves it untouched
                // and instead changes what the continue button does.
                forgotPasswordActivity.requestInProgress = false;
                new DispatchingCallback(forgotPasswordActivity, progressDialog).call(error);
                return;
            default:
                ForgotPasswordActivity currentActivity = this.activity;
                ProgressDialog dialog = this.progressDialog;
                retrofit2.Response response = (retrofit2.Response) obj;
                int successCode = ForgotPasswordActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(currentActivity, "this$0");
                // The dialog must be non-null here because this branch dismisses it directly.
                Intrinsics.checkNotNullParameter(dialog, "$progressDialog");
                // The response arrives asynchronously, so views are touched only while the
                // activity is alive; otherwise the result is ignored.
                if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                    dialog.dismiss();
                    ExtensionsKt.hide((TextInput) currentActivity.findViewById(R.id.email_field_wrapper));
                    ((TextView) currentActivity.findViewById(R.id.forgot_password_instructions)).setText(currentActivity.getString(R.string.forgot_password_email_sent));
                    ((MaterialButton) currentActivity.findViewById(R.id.continue_button)).setText(currentActivity.getString(R.string.login));
                    ((MaterialButton) currentActivity.findViewById(R.id.continue_button)).setEnabled(true);
                    ((MaterialButton) currentActivity.findViewById(R.id.continue_button)).setOnClickListener(new ForgotPasswordNavigationListener(currentActivity, 1));
                    return;
                }
                return;
        }
    }
}
