/*
 * Sends a click on a SearchSelectionActivity view to one of two actions by kind: 0 behaves like
 * the back button, and any other value cancels the search.
 */
package app.callbacks;

import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {
    public final SearchSelectionActivity host;
    public final int kind;
    @Override
    public final void onClick(View view) {
        int i = this.kind;
        switch (i) {
            case 0: {
                SearchSelectionActivity host = this.host;
                host.onBackPressed();
                return;
            }
            default: {
                SearchSelectionActivity host = this.host;
                host.cancelSearch();
                return;
            }
        }
    }

    /**
     * The int is stored as given; only 0 is treated specially in onClick.
     */
    public NavigationClickListener(SearchSelectionActivity searchSelectionActivity, int i) {
        this.kind = i;
        this.host = searchSelectionActivity;
    }
}
