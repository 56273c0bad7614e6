/*
 * Reacts to RxBinding events from the change-password form, with caseIndex deciding how the
 * untyped value is cast. Index 0 expects an editor action event and submits the password on the
 * done action. Any other index expects the password field's text and enables or disables the
 * continue button to match. A value of the wrong type for the chosen index fails with a
 * ClassCastException.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;
import rx.functions.Action1;
import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent;
import kotlin.text.StringsKt;

import android.widget.Button;

import com.telvodor.android.R;
import com.telvodor.android.activities.ChangePasswordActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ChangePasswordInputCallback<T> implements Action1<T> {
    public final int caseIndex;
    public final ChangePasswordActivity activity;

    @Override
    public final void call(Object obj) {
        switch (caseIndex) {
            case 0: {
                ChangePasswordActivity activity = this.activity;
                TextViewEditorActionEvent e = (TextViewEditorActionEvent) obj;
                int defaultValue = ChangePasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(e, "e");
                // 6 is the IME "done" action
                if (e.actionId() == 6) {
                    activity.submitNewPassword();
                    break;
                }
                break;
            }
            default: {
                ChangePasswordActivity activity = this.activity;
                CharSequence it = (CharSequence) obj;
                int defaultValue = ChangePasswordActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The button is only updated while the password field has focus, so text changes
                // that arrive while it is unfocused leave the button's enabled state unchanged.
                if (((TextInputEditText) activity.findViewById(R.id.password)).isFocused()) {
                    Button button = (MaterialButton) activity.findViewById(R.id.continue_button);
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    // Trimming makes whitespace-only input count as empty: "  " trims to length 0
                    // and disables the button, while " a " trims to "a" and enables it.
                    button.setEnabled(StringsKt.trim(it).length() > 0);
                }
            }
        }
    }

    public ChangePasswordInputCallback(ChangePasswordActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
}
