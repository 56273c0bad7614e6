package app.callbacks;

import android.view.View;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

/**
 * Shows an info dialog with the given title and message resources. Both are resolved when clicked,
 * not when constructed.
 */
public final class AlertDialogClickListener implements View.OnClickListener {
    public final InputItemsAdapter owner;
    public final int titleResId;
    public final int messageResId;

    @Override
    public final void onClick(View view) {
        InputItemsAdapter owner = this.owner;
        int titleResId = this.titleResId;
        int messageResId = this.messageResId;
        j9.c_2.e(owner, "this$0");
        // Uses the owner's fragment as context, and no buttons are added here.
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.fragment);
        AlertController.AlertParams alertParams = builder.a;
        alertParams.d = alertParams.a.getText(titleResId);
        AlertController.AlertParams alertParams2 = builder.a;
        alertParams2.f = alertParams2.a.getText(messageResId);
        builder.f();
    }

    public AlertDialogClickListener(InputItemsAdapter owner, int titleResId, int messageResId) {
        this.owner = owner;
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }
}
