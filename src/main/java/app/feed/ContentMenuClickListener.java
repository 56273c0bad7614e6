/*
 * Shows a bottom sheet of add-content actions for one Input when a view is clicked. The click
 * inflates the bottom_sheet menu, drops the pathway and target items that the flags forbid, and
 * hands the menu with a BottomSheetActionListener to the bottom sheet builder.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.view.Menu;
import androidx.appcompat.widget.PopupMenu;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.model.Input;

public final class ContentMenuClickListener implements View.OnClickListener {
    public final AddContentBottomSheet host;
    public final boolean canAddToPathway;
    public final boolean canAddToTarget;
    public final Input input;

    public ContentMenuClickListener(AddContentBottomSheet host0, boolean canAddToPathway0, boolean canAddToTarget0, Input input0) {
        super();
        this.host = host0;
        this.canAddToPathway = canAddToPathway0;
        this.canAddToTarget = canAddToTarget0;
        this.input = input0;
    }

    @Override
    public final void onClick(View it) {

        AddContentBottomSheet host = this.host;
        boolean canAdToPathway = this.canAddToPathway;
        boolean canAddToTarget = this.canAddToTarget;
        Input input = this.input;
        Context context = host.getContext();
        // The PopupMenu only serves to obtain an empty Menu; when the host fragment is detached
        // its context is null, so the application context is used instead.
        Menu menu = new PopupMenu(((context == null) ?
                TelvodorApplication.get() : context), it).getMenu();
        Activity activity = host.getActivity();
        // Without an activity nothing is inflated and the sheet gets an empty menu.
        if (activity != null) {
            MenuInflater inflater = activity.getMenuInflater();
            if (inflater != null) {
                inflater.inflate(R.menu.bottom_sheet, menu);
            }
        }
        if (!canAdToPathway) {
            menu.removeItem(R.id.menu_add_to_pathway);
        }
        if (!canAddToTarget) {
            menu.removeItem(R.id.menu_add_to_target);
        }

        com.kennyc.bottomsheet.BottomSheet.Builder builder = (new com.kennyc.bottomsheet.BottomSheet.Builder(host.getActivity())).setMenu(menu);
        // The listener's constructor takes the flags in a different order than this class does:
        // target first and pathway last.
        builder.setListener(new BottomSheetActionListener(canAddToTarget, host, input, canAdToPathway));
        builder.show();
    }
}
