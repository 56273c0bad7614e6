// Stand-in for com.kennyc:bottomsheet 1.x BottomSheet (not served by Maven Central): a bottom sheet that
// lists a menu's visible items and reports the one chosen to its BottomSheetListener.
package com.kennyc.bottomsheet;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends BottomSheetDialog {
    public static final int DISMISS_EVENT_MANUAL = -1;
    public static final int DISMISS_EVENT_ITEM_SELECTED = -5;

    private final List<MenuItem> items = new ArrayList<>();
    private MenuItem chosen;

    BottomSheet(Context context, Menu menu, final BottomSheetListener listener) {
        super(context);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
                // Only titles are listed, so item icons are not shown, unlike the library's sheet.
                titles.add(item.getTitle());
            }
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            chosen = items.get(position);
            // The object argument is always null here, while the library passes the object set on
            // its builder.
            if (listener != null) listener.onSheetItemSelected(this, chosen, null);
            dismiss();
        });
        setContentView(list);
        setOnShowListener(d -> {
            if (listener != null) listener.onSheetShown(this, null);
        });
        setOnDismissListener(d -> {
            if (listener != null) listener.onSheetDismissed(this, null, chosen != null ? DISMISS_EVENT_ITEM_SELECTED : DISMISS_EVENT_MANUAL);
        });
    }

    public static class Builder {
        private final Context context;
        private Menu menu;
        private BottomSheetListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMenu(Menu menu) {
            this.menu = menu;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context, menu, listener);
            sheet.show();
            return sheet;
        }
    }
}
