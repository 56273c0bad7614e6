/*
 * Handles two controls on the browse search bar, chosen by mode. Mode 0 clears the search terms
 * field, and any other mode opens the filter screen.
 */
package app.feed;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telvodor.android.R;
import com.telvodor.android.activities.FilterActivity;

public final class SearchFilterClickListener implements View.OnClickListener {
    public final BrowseFragment fragment;
    public final int mode;

    public SearchFilterClickListener(BrowseFragment browseFragment, int i) {
        this.mode = i;
        this.fragment = browseFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        BrowseFragment browseFragment;
        Intent intent;
        // Non-zero modes pass the fragment's current browseCounts under "searchState" and start
        // FilterActivity with request code 10, so the result comes back to the fragment's
        // onActivityResult with that code.
        if (i != 0) {
            browseFragment = this.fragment;
            intent = new Intent(browseFragment.getActivity(), FilterActivity.class);
            intent.putExtra("searchState", browseFragment.browseCounts);
            browseFragment.startActivityForResult(intent, 10, null);
            return;
        }
        browseFragment = this.fragment;
        view = browseFragment.getView();
        ((EditText) (view == null ? null : view.findViewById(R.id.browseSearchTerms))).setText("");
    }
}
