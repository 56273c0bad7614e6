/*
 * Click listener that triggers StyleGuideActivity's back handling; the mode 0 branch and the
 * default branch both call onBackPressed, so the mode has no effect on behaviour.
 */
package app.callbacks;

import android.view.View;

import com.telvodor.android.activities.StyleGuideActivity;

import kotlin.jvm.internal.Intrinsics;

public final class StyleGuideBackListener implements View.OnClickListener {
    public final StyleGuideActivity activity;
    /**
     * Used only to pick a switch branch; since both branches act alike, any value gives the same
     * result.
     */
    public final int mode;

    public StyleGuideBackListener(StyleGuideActivity styleGuideActivity, int mode) {
        this.mode = mode;
        this.activity = styleGuideActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                StyleGuideActivity styleGuideActivity = this.activity;
                Intrinsics.checkNotNullParameter(styleGuideActivity, "this$0");
                styleGuideActivity.onBackPressed();
                return;
            default:
                StyleGuideActivity backActivity = this.activity;
                Intrinsics.checkNotNullParameter(backActivity, "this$0");
                backActivity.onBackPressed();
                return;
        }
    }
}
