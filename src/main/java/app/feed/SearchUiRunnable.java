/*
 * Switches the browse screen between its searching and idle looks, chosen by mode. Any non-zero
 * mode shows the progress bar, hides the search image, empties browseItems and hides the adapter
 * header. Mode 0 only hides the progress bar and shows the search image again.
 */
package app.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvodor.android.R;
import app.ui.ExtensionsKt;

public final class SearchUiRunnable implements Runnable {
    public final BrowseFragment fragment;
    public final int mode;

    public SearchUiRunnable(BrowseFragment browseFragment, int i) {
        this.mode = i;
        this.fragment = browseFragment;
    }

    @Override
    public final void run() {
        BrowseFragment browseFragment;
        View view;
        int i2 = this.mode;
        if (i2 != 0) {
            browseFragment = this.fragment;
            view = browseFragment.getView();
            ExtensionsKt.show(view == null ? null : view.findViewById(R.id.browseProgress));
            view = browseFragment.getView();
            ExtensionsKt.hide(view == null ? null : view.findViewById(R.id.browseSearchImage));
            // The items are cleared before notifyDataSetChanged, so the adapter redraws with no
            // rows.
            browseFragment.browseItems.clear();
            view = browseFragment.getView();
            RecyclerView recyclerView = (RecyclerView) (view != null ? view.findViewById(R.id.browseList) : null);
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // The cast requires the browse list's adapter to be a BrowseAdapter.
                    BrowseFragment.BrowseAdapter browseAdapter = (BrowseFragment.BrowseAdapter) adapter;
                    browseAdapter.headerHidden = true;
                    browseAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        browseFragment = this.fragment;
        view = browseFragment.getView();
        ExtensionsKt.hide(view == null ? null : view.findViewById(R.id.browseProgress));
        view = browseFragment.getView();
        ExtensionsKt.show(view != null ? view.findViewById(R.id.browseSearchImage) : null);
    }
}
