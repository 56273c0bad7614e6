/*
 * Handles the outcome of a password reset request on the change-password screen, with caseIndex
 * selecting the role. Index 0 handles a failure by closing the progress dialog, logging the error
 * and showing a generic alert. Index 1 passes the error on to DispatchingCallback. Any other index
 * handles the HTTP response. On success it saves the login data and signs the user in; otherwise
 * it closes the progress dialog and reports the problem. The two-argument constructor always
 * builds the index 0 handler.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;
import rx.functions.Action1;
import timber.log.Timber;
import retrofit2.Response;
import okhttp3.ResponseBody;

import android.app.ProgressDialog;

import androidx.appcompat.app.AlertDialog;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.activities.ChangePasswordActivity;
import com.telvodor.android.model.network.ErrorResponse;
import com.telvodor.android.model.network.LoginResponse;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;

import com.google.gson.JsonParseException;

import app.feed2.AuthSession;
import app.ui.UiHelper;

public final class ResetPasswordResultCallback<T> implements Action1<T> {
    public final int caseIndex;
    public final ProgressDialog progressDialog;
    public final ChangePasswordActivity activity;

    @Override
    public final void call(Object obj) {
        switch (caseIndex) {
            case 0: {
                ProgressDialog progressDialog = this.progressDialog;
                ChangePasswordActivity activity = this.activity;
                Throwable error = (Throwable) obj;
                int defaultValue = ChangePasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The progress dialog is dismissed first so it does not stay over the error alert.
                // The alert's OK button has no listener and only closes the alert.
                progressDialog.dismiss();
                Timber.e(error, "Error resetting password");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.reset_password_error);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
                break;
            }
            case 1: {
                ChangePasswordActivity activity = this.activity;
                ProgressDialog progressDialog = this.progressDialog;
                Throwable error = (Throwable) obj;
                int defaultValue = ChangePasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Error handling goes to DispatchingCallback, which also receives the
                // progress dialog.
                new DispatchingCallback(activity, progressDialog).call(error);
                break;
            }
            default: {
                ChangePasswordActivity activity = this.activity;
                ProgressDialog progressDialog = this.progressDialog;
                Response response = (Response) obj;
                int defaultValue = ChangePasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(progressDialog, "$progressDialog");
                Intrinsics.checkNotNullParameter(response, "res");
                // A response that arrives after the activity has begun finishing or been destroyed
                // is dropped entirely, including the progress dialog dismissal, so no UI is
                // touched on a dead activity.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (response.isSuccessful()) {
                        LoginResponse data = (LoginResponse) response.body();
                        // On a successful response with a body, the progress dialog is left open
                        // and onLoginSuccess takes over. A successful response without a body is
                        // treated as a password problem.
                        if (data != null) {
                            AuthSession authSession = AuthSession.INSTANCE;
                            AuthSession.saveLoginResponse(data);
                            activity.onLoginSuccess();
                            return;
                        }
                        progressDialog.dismiss();
                        activity.showPasswordProblem();
                    } else {
                        progressDialog.dismiss();
                        try {
                            ResponseBody errorBody = response.errorBody();
                            // A missing error body, or a null string read from it, leaves the text
                            // empty, so parsing starts from an empty string rather than null.
                            String string = "";
                            if (errorBody != null) {
                                String string2 = errorBody.string();
                                if (string2 != null) {
                                    string = string2;
                                }
                            }
                            ErrorResponse errorResponse = TelvodorApplication.gson.fromJson(string, ErrorResponse.class);
                            // Only the error code user_blocked_by_org gets its own message, a
                            // snackbar anchored on the password field. Any other code falls back
                            // to showPasswordProblem, and so do a null parse result and the
                            // exceptions caught below.
                            if (errorResponse != null && Intrinsics.areEqual("user_blocked_by_org", errorResponse.getError())) {
                                UiHelper.showIconSnackbar(R.string.user_blocked, R.drawable.error, R.color.orange, (TextInputEditText) activity.findViewById(R.id.password));
                                return;
                            }
                            activity.showPasswordProblem();
                        } catch (IOException | JsonParseException e) {
                            activity.showPasswordProblem();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * This constructor fixes caseIndex at 0, which is the error-alert role.
     */
    public ResetPasswordResultCallback(ProgressDialog progressDialog, ChangePasswordActivity activity) {
        this.caseIndex = 0;
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

    public ResetPasswordResultCallback(ChangePasswordActivity activity, ProgressDialog progressDialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }
}
