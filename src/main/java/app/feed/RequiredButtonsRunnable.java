/*
 * Runnable that looks up the required_buttons view in a FeedsTabsFragment's layout and shows it
 * for mode 0 or hides it for any other mode.
 */
package app.feed;

import android.view.View;

import com.telvodor.android.R;

import app.ui.ExtensionsKt;

public final class RequiredButtonsRunnable implements Runnable {
    public final int mode;
    public final FeedsTabsFragment owner;

    public RequiredButtonsRunnable(FeedsTabsFragment feedsTabsFragment, int mode) {
        this.mode = mode;
        this.owner = feedsTabsFragment;
    }

    @Override
    public final void run() {
        View view;
        int mode = this.mode;
        FeedsTabsFragment feedsTabsFragment = this.owner;
        switch (mode) {
            case 0:
                int requiredButtonsId = R.id.required_buttons;
                View view2 = feedsTabsFragment.getView();
                // getView returns null when the fragment has no view yet or any more, and then
                // null is passed to show or hide rather than the call being skipped.
                if (view2 != null) {
                    view = view2.findViewById(requiredButtonsId);
                } else {
                    view = null;
                }
                ExtensionsKt.show(view);
                return;
            default:
                int requiredButtonsId2 = R.id.required_buttons;
                View view3 = feedsTabsFragment.getView();
                if (view3 != null) {
                    view = view3.findViewById(requiredButtonsId2);
                } else {
                    view = null;
                }
                ExtensionsKt.hide(view);
                return;
        }
    }
}
