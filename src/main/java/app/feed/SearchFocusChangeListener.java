/*
 * Shows the share button container only while the post box's text field has focus and holds
 * non-blank text; losing focus, or having only whitespace, hides it.
 */
package app.feed;

import kotlin.text.StringsKt;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.ExtensionsKt;
import com.telvodor.android.R;

public final class SearchFocusChangeListener implements View.OnFocusChangeListener {
    public final InputFeedFragment.PostBoxViewHolder holder;
    public final InputFeedFragment fragment;

    public SearchFocusChangeListener(InputFeedFragment.PostBoxViewHolder postBoxViewHolder, InputFeedFragment fragment) {
        this.holder = postBoxViewHolder;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        Fragment fragment;
        InputFeedFragment.PostBoxViewHolder postBoxViewHolder = this.holder;
        fragment = this.fragment;
        View view2 = null;
        // Example: gaining focus with "  " trims to empty, counts as blank and hides the
        // container. Losing focus while the field holds "Hello" hides it as well.
        if (!z || StringsKt.isBlank(StringsKt.trim(postBoxViewHolder.getMEditText().getText()))) {
            view = fragment.getView();
            // view2 stays null when the fragment has no view, and that null is passed to hide or
            // show as it is.
            if (view != null) {
                view2 = view.findViewById(R.id.share_button_container);
            }
            ExtensionsKt.hide(view2);
            return;
        }
        view = fragment.getView();
        if (view != null) {
            view2 = view.findViewById(R.id.share_button_container);
        }
        ExtensionsKt.show(view2);
    }
}
