package app.callbacks;

import com.telvodor.android.R;
import com.telvodor.android.activities.ForgotPasswordActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles two event sources of the forgot-password screen. Mode 0 takes events of type ca.b_2. Any
 * other mode takes text changes of the email field.
 */
public final class ForgotPasswordEventHandler implements ye.b_2 {
    public final ForgotPasswordActivity activity;
    public final int mode;

    public ForgotPasswordEventHandler(ForgotPasswordActivity forgotPasswordActivity, int mode) {
        this.mode = mode;
        this.activity = forgotPasswordActivity;
    }

    @Override
    public final void d(Object obj) {
        switch (this.mode) {
            case 0:
                ForgotPasswordActivity forgotPasswordActivity = this.activity;
                ca.b_2 event = (ca.b_2) obj;
                int defaultCode = ForgotPasswordActivity.DEFAULT_CODE;
                Intrinsics.e(forgotPasswordActivity, "this$0");
                Intrinsics.e(event, "e");
                int eventCode = event.b;
                // Only event codes 0 and 6 submit the request, and all other codes are ignored.
                if (eventCode == 0 || eventCode == 6) {
                    forgotPasswordActivity.sendResetRequest();
                    return;
                }
                return;
            default:
                ForgotPasswordActivity currentActivity = this.activity;
                CharSequence text = (CharSequence) obj;
                int textDefaultCode = ForgotPasswordActivity.DEFAULT_CODE;
                Intrinsics.e(currentActivity, "this$0");
                // Text changes that arrive while the email field is not focused leave the button
                // state unchanged.
                if (((TextInputEditText) currentActivity.findViewById(R.id.email_field)).isFocused()) {
                    // The continue button is enabled only while the result of jc.o_2.G0 on the
                    // text is non-empty.
                    Intrinsics.d(text, "it");
                    ((MaterialButton) currentActivity.findViewById(R.id.continue_button)).setEnabled(jc.o_2.G0(text).length() > 0);
                    return;
                }
                return;
        }
    }
}
