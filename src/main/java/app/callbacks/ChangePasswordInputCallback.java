package app.callbacks;

import android.widget.Button;

import com.telvodor.android.R;
import com.telvodor.android.activities.ChangePasswordActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * caseIndex 0 handles editor actions from the password field; any other value handles its text
 * changes.
 */
public final class ChangePasswordInputCallback implements ye.b_2 {
    public final int caseIndex;
    public final ChangePasswordActivity activity;

    @Override
    public final void d(Object obj) {
        switch (caseIndex) {
            case 0: {
                ChangePasswordActivity activity = this.activity;
                ca.b_2 e = (ca.b_2) obj;
                int defaultValue = ChangePasswordActivity.DEFAULT_VALUE;
                j9.c_2.e(activity, "this$0");
                j9.c_2.e(e, "e");
                // 6 is the IME "done" action
                if (e.b == 6) {
                    activity.submitNewPassword();
                    break;
                }
                break;
            }
            default: {
                ChangePasswordActivity activity = this.activity;
                CharSequence it = (CharSequence) obj;
                int defaultValue = ChangePasswordActivity.DEFAULT_VALUE;
                j9.c_2.e(activity, "this$0");
                // Text changes are ignored while the password field is unfocused, so the button
                // keeps its last state.
                if (((TextInputEditText) activity.findViewById(R.id.password)).isFocused()) {
                    Button button = (MaterialButton) activity.findViewById(R.id.continue_button);
                    j9.c_2.d(it, "it");
                    // Continue is enabled only when G0 of the text is non-empty.
                    button.setEnabled(jc.o_2.G0(it).length() > 0);
                }
            }
        }
    }

    public ChangePasswordInputCallback(ChangePasswordActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
}
