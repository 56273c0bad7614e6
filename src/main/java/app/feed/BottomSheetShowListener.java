/*
 * Expands a bottom sheet dialog fully as soon as it is shown, so it does not stop at its peek
 * height. One shared instance serves every dialog it is attached to.
 */
package app.feed;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.telvodor.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public static final BottomSheetShowListener INSTANCE = new BottomSheetShowListener();

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Any other kind of dialog is ignored, and so is a bottom sheet whose container view
        // cannot be found.
        BottomSheetDialog dialog = dialogInterface instanceof BottomSheetDialog ? (BottomSheetDialog) dialogInterface : null;
        if (dialog != null) {
            FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
            if (frameLayout != null) {
                // State 3 is BottomSheetBehavior.STATE_EXPANDED.
                BottomSheetBehavior.from(frameLayout).setState(3);
            }
        }
    }
}
