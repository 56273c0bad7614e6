/*
 * Routes RxBinding events from the login screen to its LoginActivity, and the variant fixed at
 * construction picks which handler body runs on each call. Variant 0 turns an editor action into
 * checkEmailAndContinue. Variant 1 watches text while email_field has focus, and variant 2 turns
 * an editor action into attemptPasswordLogin. Variant 3 watches text while the password field has
 * focus, and any other value treats the item as an error. The text handlers share the activity's
 * isPasswordStep flag and continue_button, so editing the email text pulls the screen back from
 * the password step.
 */
package app.callbacks;

import com.telvodor.android.R;
import com.telvodor.android.activities.LoginActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import rx.functions.Action1;

/**
 * Although typed by T, call casts its argument differently per variant, so the stream each
 * instance subscribes to must emit the type that variant's branch expects, or the cast throws.
 */
public final class LoginClickHandler<T> implements Action1<T> {
    /**
     * Selects the branch in call; any value outside 0 to 3 lands in the error branch.
     */
    public final int variant;
    public final LoginActivity activity;

    public LoginClickHandler(LoginActivity loginActivity, int variant) {
        this.variant = variant;
        this.activity = loginActivity;
    }

    @Override
    public final void call(Object obj) {
        switch (this.variant) {
            case 0:
                LoginActivity loginActivity = this.activity;
                TextViewEditorActionEvent event = (TextViewEditorActionEvent) obj;
                Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                Intrinsics.checkNotNullParameter(event, "e");
                int actionId = event.actionId();
                // On the email step (isPasswordStep false) any action continues; on the password
                // step only actions 6 and 5 do. For example, action 0 with isPasswordStep true
                // does nothing.
                if (actionId == 6 || actionId == 5 || !loginActivity.isPasswordStep) {
                    loginActivity.checkEmailAndContinue();
                    return;
                }
                return;
            case 1:
                LoginActivity loginActivity2 = this.activity;
                CharSequence charSequence = (CharSequence) obj;
                Intrinsics.checkNotNullParameter(loginActivity2, "this$0");
                // Editing reverts to the email step, but configureLoginFields runs only when the
                // flag actually flips, so later keystrokes don't reconfigure the fields again.
                if (loginActivity2.isPasswordStep) {
                    loginActivity2.isPasswordStep = false;
                    loginActivity2.configureLoginFields();
                }
                // Button updates are skipped for text events arriving while the field lacks focus.
                // Trimming keeps input of only spaces, such as "   ", from enabling the button.
                if (((TextInputEditText) loginActivity2.findViewById(R.id.email_field)).isFocused()) {
                    MaterialButton materialButton = (MaterialButton) loginActivity2.findViewById(R.id.continue_button);
                    Intrinsics.checkNotNullExpressionValue(charSequence, "it");
                    materialButton.setEnabled(StringsKt.trim(charSequence).length() > 0);
                    return;
                }
                return;
            case 2:
                LoginActivity loginActivity3 = this.activity;
                TextViewEditorActionEvent event2 = (TextViewEditorActionEvent) obj;
                Intrinsics.checkNotNullParameter(loginActivity3, "this$0");
                Intrinsics.checkNotNullParameter(event2, "e");
                int actionId2 = event2.actionId();
                // Only actions 0 and 6 submit the password; other actions, such as 5, are ignored
                // here.
                if (actionId2 == 0 || actionId2 == 6) {
                    loginActivity3.attemptPasswordLogin();
                    return;
                }
                return;
            case 3:
                LoginActivity loginActivity4 = this.activity;
                CharSequence charSequence2 = (CharSequence) obj;
                Intrinsics.checkNotNullParameter(loginActivity4, "this$0");
                // Mirrors the email branch for the password field, but without resetting
                // isPasswordStep.
                if (((TextInputEditText) loginActivity4.findViewById(R.id.password)).isFocused()) {
                    MaterialButton materialButton2 = (MaterialButton) loginActivity4.findViewById(R.id.continue_button);
                    Intrinsics.checkNotNullExpressionValue(charSequence2, "it");
                    materialButton2.setEnabled(StringsKt.trim(charSequence2).length() > 0);
                    return;
                }
                return;
            default:
                LoginActivity loginActivity5 = this.activity;
                Throwable th = (Throwable) obj;
                Intrinsics.checkNotNullParameter(loginActivity5, "this$0");
                // The in-progress flag is cleared before delegating the error, so a later email
                // check is not blocked by a failed one.
                loginActivity5.emailCheckInProgress = false;
                new DispatchingCallback(loginActivity5, loginActivity5.progressDialog).call(th);
                return;
        }
    }
}
