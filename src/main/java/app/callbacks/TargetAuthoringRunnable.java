/*
 * Reports a failure on TargetAuthoringActivity with an orange snackbar on the toolbar. Kind 0
 * shows the save error and sets saving to false. Any other kind shows the load error and hides the
 * loading progress bar.
 */
package app.callbacks;

import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.telvodor.android.R;
import com.telvodor.android.activities.TargetAuthoringActivity;

import app.ui.ExtensionsKt;
import app.ui.UiHelper;

public final class TargetAuthoringRunnable implements Runnable {
    public final TargetAuthoringActivity activity;
    public final int kind;
    @Override
    public final void run() {
        int i = this.kind;
        // Both branches pass this same character to showTypefaceSnackbar along with their message
        // and colour.
        Character ch = 'A';
        switch (i) {
            case 0: {
                TargetAuthoringActivity activity = this.activity;
                UiHelper.showTypefaceSnackbar(R.string.target_save_error, ch, R.color.orange, (Toolbar) activity.findViewById(R.id.toolbar));
                // Saving is set to false only after the snackbar is shown.
                activity.setSaving(false);
                return;
            }
            default: {
                TargetAuthoringActivity activity = this.activity;
                UiHelper.showTypefaceSnackbar(R.string.target_load_error, ch, R.color.orange, (Toolbar) activity.findViewById(R.id.toolbar));
                // Only the loading progress bar is hidden here.
                ExtensionsKt.hide((ProgressBar) activity.findViewById(R.id.target_loading));
                return;
            }
        }
    }

    /**
     * kind is stored as given; any value other than 0 runs the load-error branch.
     */
    public TargetAuthoringRunnable(TargetAuthoringActivity targetAuthoringActivity, int i) {
        this.kind = i;
        this.activity = targetAuthoringActivity;
    }
}
