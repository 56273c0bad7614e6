/*
 * Routes a dialog button click to one of six actions, chosen by an integer kind that each
 * constructor fixes together with the object it captures. onClick casts the captured object back
 * to the type its constructor took, then acts on it: it opens a web page, finishes a screen,
 * invokes a function, marks an input completed, or runs a runnable. The which-button argument is
 * ignored, so the same action runs whichever button the listener is attached to.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telvodor.android.activities.LoginActivity;
import com.telvodor.android.activities.PathwaysActivity;
import com.telvodor.android.activities.TargetsActivity;
import com.telvodor.android.model.Input;
import app.browse.adapters.GroupCardViewHolder;
import app.feed2.InputRepository;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Set only by the constructors and never changed, so kind always matches the runtime type of
     * target.
     */
    public final int kind;
    /**
     * The one captured object. Each case casts it to its constructor's type, so a kind paired with
     * any other type would throw ClassCastException.
     */
    public final Object target;

    public DialogClickListener(Function0 callback0) {
        this.kind = 3;
        this.target = callback0;
    }

    public DialogClickListener(LoginActivity loginActivity) {
        this.kind = 0;
        this.target = loginActivity;
    }

    public DialogClickListener(PathwaysActivity pathwaysActivity) {
        this.kind = 1;
        this.target = pathwaysActivity;
    }

    public DialogClickListener(TargetsActivity targetsActivity) {
        this.kind = 2;
        this.target = targetsActivity;
    }

    public DialogClickListener(Input input) {
        this.kind = 4;
        this.target = input;
    }

    /**
     * Kind 5 is the only kind that accepts a null target. onClick then does nothing.
     */
    public DialogClickListener(Runnable runnable) {
        this.kind = 5;
        this.target = runnable;
    }

    // Library code merged here by the decompiler stands in library-code/app/callbacks/DialogClickListener.java.txt (block 1).
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind map: 0 LoginActivity, 1 PathwaysActivity, 2 TargetsActivity, 3 Function0, 4 Input,
        // 5 Runnable.
        switch (this.kind) {
            // Starts a VIEW intent for a fixed web address from the login screen. The login
            // activity stays open underneath.
            case 0: {
                LoginActivity loginActivity = (LoginActivity) this.target;
                int defaultFlag = LoginActivity.DEFAULT_FLAG2;
                Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://coursewise.example"));
                loginActivity.startActivity(intent);
                return;
            }
            // Kinds 1 and 2 only finish their activity, closing the screen that showed the dialog.
            case 1: {
                PathwaysActivity pathwaysActivity = (PathwaysActivity) this.target;
                Intrinsics.checkNotNullParameter(pathwaysActivity, "this$0");
                pathwaysActivity.finish();
                return;
            }
            case 2: {
                TargetsActivity targetsActivity = (TargetsActivity) this.target;
                Intrinsics.checkNotNullParameter(targetsActivity, "this$0");
                targetsActivity.finish();
                return;
            }
            // Runs the captured function and discards its result.
            case 3: {
                Function0 toggleGroupMembership = (Function0) this.target;
                Intrinsics.checkNotNullParameter(toggleGroupMembership, "$toggleGroupMembership");
                toggleGroupMembership.invoke();
                return;
            }
            // Marks the captured input completed, passing false and the "Profile" label unchanged
            // to the repository singleton.
            case 4: {
                Input input = (Input) this.target;
                Intrinsics.checkNotNullParameter(input, "$input");
                InputRepository.INSTANCE.markInputCompleted(input, false, "Profile");
                return;
            }
            case 5: {
                Runnable runnable = (Runnable) this.target;
                // This null check makes a null runnable a no-op, unlike kinds 0–4, where the
                // parameter check throws on null.
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
                // Library code merged here by the decompiler stands in library-code/app/callbacks/DialogClickListener.java.txt (block 2).
        }
    }
}
