/*
 * Shows an alert dialog each time the bound view is clicked. The dialog's title and message come
 * from string resource ids fixed at construction, and its context is whatever the adapter's
 * getFragment returns. A new dialog is built on every click, and no buttons are set on it here.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class AlertDialogClickListener implements View.OnClickListener {
    public final InputItemsAdapter owner;
    public final int titleResId;
    public final int messageResId;

    @Override
    public final void onClick(View view) {
        InputItemsAdapter owner = this.owner;
        int titleResId = this.titleResId;
        int messageResId = this.messageResId;
        // checkNotNullParameter throws when owner is null, so a listener built without an adapter
        // fails on the click rather than at construction.
        Intrinsics.checkNotNullParameter(owner, "this$0");
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getFragment());
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        builder.show();
    }

    public AlertDialogClickListener(InputItemsAdapter owner, int titleResId, int messageResId) {
        this.owner = owner;
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }
}
