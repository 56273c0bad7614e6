/*
 * Runnables bound to a LoginActivity, with the mode choosing one of three UI updates. They either
 * clear the password field when a clear was requested, show an alert built from the
 * org_not_allow_mobile_app string with the activity's dialog listener, or reveal the email field
 * wrapper. Clearing and revealing both end by calling updateLoginFields, so the form state follows
 * the change.
 */
package app.callbacks;

import android.app.AlertDialog;

import com.telvodor.android.R;
import com.telvodor.android.activities.LoginActivity;
import com.telvodor.android.views.TextInput;
import com.google.android.material.textfield.TextInputEditText;

public final class LoginTask implements Runnable {
    public final int mode;
    public final LoginActivity activity;

    public LoginTask(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                LoginActivity activity = this.activity;
                // The flag is reset before the field is cleared. A second queued run then finds it
                // false and does nothing.
                if (activity.clearPasswordPending) {
                    activity.clearPasswordPending = false;
                    ((TextInputEditText) activity.findViewById(R.id.password)).setText("");
                    activity.updateLoginFields();
                }
                return;
            }
            case 1: {
                LoginActivity activity = this.activity;
                new AlertDialog.Builder(activity).setMessage(R.string.org_not_allow_mobile_app)
                        .setPositiveButton(android.R.string.ok, activity.dialogClickListener).show();
                return;
            }
            default: {
                LoginActivity activity = this.activity;
                ((TextInput) activity.findViewById(R.id.email_field_wrapper)).setVisibility(0);
                activity.updateLoginFields();
                return;
            }
        }
    }
}
