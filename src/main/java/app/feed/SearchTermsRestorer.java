package app.feed;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.telvodor.android.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Puts the search text back into the browse field after each back stack change.
 * Each View all adds one, so it waits while a list is shown in the browse container: once the
 * list is popped it restores and is removed, and the listeners of earlier clicks do not pile up.
 */
public final class SearchTermsRestorer implements FragmentManager.OnBackStackChangedListener {
    public final BrowseFragment fragment;

    @Override
    public final void onBackStackChanged() {
        BrowseFragment this$0 = this.fragment;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        FragmentManager fm = this$0.requireActivity().getSupportFragmentManager();
        if (fm.findFragmentById(this$0.getContainerId()) != null) return;
        fm.removeOnBackStackChangedListener(this);
        // Re-applies the search field's own text and moves the cursor to its end.
        View view = this$0.getView();
        View view1 = this$0.getView();
        ((EditText) (view == null ? null : view.findViewById(R.id.browseSearchTerms))).setText(((EditText) (view1 == null ? null : view1.findViewById(R.id.browseSearchTerms))).getText().toString());
        // The selection must be set after setText, because setText replaces the text together with
        // its selection.
        View view2 = this$0.getView();
        View view3 = this$0.getView();
        ((EditText) (view2 == null ? null : view2.findViewById(R.id.browseSearchTerms))).setSelection(((EditText) (view3 == null ? null : view3.findViewById(R.id.browseSearchTerms))).length());
    }

    public SearchTermsRestorer(BrowseFragment browseFragment) {
        this.fragment = browseFragment;
    }
}
