/*
 * One click listener class serves several controls of the login screen. Each instance is bound to
 * a LoginActivity and a fixed mode, and the actual work lives in the activity's own methods or in
 * the screen it starts.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.telvodor.android.R;
import com.telvodor.android.activities.ForgotPasswordActivity;
import com.telvodor.android.activities.LoginActivity;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Mode 0 submits the password login and 1 checks the email. Any other value opens the forgot-password
 * screen with the typed email prefilled.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.attemptPasswordLogin();
                return;
            case 1:
                this.activity.checkEmailAndContinue();
                return;
            default: {
                LoginActivity activity = this.activity;
                Intent intent = new Intent(activity, ForgotPasswordActivity.class);
                // String.valueOf turns a null getText result into the text null. The extra is
                // therefore always a non-null String, read from the current contents of the email
                // field.
                intent.putExtra("email",
                        String.valueOf(((TextInputEditText) activity.findViewById(R.id.email_field)).getText()));
                activity.startActivity(intent);
                return;
            }
        }
    }
}
