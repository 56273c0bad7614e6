/*
 * Reacts to RxBinding streams from the forgot-password screen. Mode 0 submits the reset request on
 * matching keyboard actions; other modes keep the continue button enabled only while the focused
 * email field holds non-blank text.
 */
package app.callbacks;

import com.telvodor.android.R;
import com.telvodor.android.activities.ForgotPasswordActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import rx.functions.Action1;

/**
 * Handles two event sources of the forgot-password screen. Mode 0 takes editor actions. Any
 * other mode takes text changes of the email field.
 */
public final class ForgotPasswordEventHandler<T> implements Action1<T> {
    /**
     * Screen whose reset request and views both branches use.
     */
    public final ForgotPasswordActivity activity;
    public final int mode;

    public ForgotPasswordEventHandler(ForgotPasswordActivity forgotPasswordActivity, int mode) {
        this.mode = mode;
        this.activity = forgotPasswordActivity;
    }

    @Override
    public final void call(Object obj) {
        switch (this.mode) {
            case 0:
                ForgotPasswordActivity forgotPasswordActivity = this.activity;
                TextViewEditorActionEvent event = (TextViewEditorActionEvent) obj;
                int defaultCode = ForgotPasswordActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(forgotPasswordActivity, "this$0");
                Intrinsics.checkNotNullParameter(event, "e");
                int eventCode = event.actionId();
                // Android defines 0 as EditorInfo.IME_ACTION_UNSPECIFIED and 6 as IME_ACTION_DONE;
                // any other action, such as next, is ignored.
                if (eventCode == 0 || eventCode == 6) {
                    forgotPasswordActivity.sendResetRequest();
                    return;
                }
                return;
            default:
                ForgotPasswordActivity currentActivity = this.activity;
                CharSequence text = (CharSequence) obj;
                int textDefaultCode = ForgotPasswordActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(currentActivity, "this$0");
                // Text changes that arrive while the email field lacks focus leave the button
                // state as it was.
                if (((TextInputEditText) currentActivity.findViewById(R.id.email_field)).isFocused()) {
                    // The continue button is enabled only while the trimmed text is non-empty.
                    Intrinsics.checkNotNullExpressionValue(text, "it");
                    ((MaterialButton) currentActivity.findViewById(R.id.continue_button)).setEnabled(StringsKt.trim(text).length() > 0);
                    return;
                }
                return;
        }
    }
}
