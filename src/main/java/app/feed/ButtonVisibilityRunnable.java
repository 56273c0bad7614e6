/*
 * Runnable that hides the progress bar held by a ToolbarListFragment.ProgressCallbackWrapper; the
 * mode fixed at construction selects a branch, and both the mode 0 branch and the default branch
 * hide that same bar.
 */
package app.feed;

import app.ui.ExtensionsKt;

public final class ButtonVisibilityRunnable implements Runnable {
    public final int mode;
    public final ToolbarListFragment.ProgressCallbackWrapper holder;

    public ButtonVisibilityRunnable(ToolbarListFragment.ProgressCallbackWrapper progressCallbackWrapper, int mode) {
        this.mode = mode;
        this.holder = progressCallbackWrapper;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ToolbarListFragment.ProgressCallbackWrapper progressCallbackWrapper = this.holder;
        switch (mode) {
            case 0:
                ExtensionsKt.hide(progressCallbackWrapper.progressBar);
                return;
            default:
                ExtensionsKt.hide(progressCallbackWrapper.progressBar);
                return;
        }
    }
}
