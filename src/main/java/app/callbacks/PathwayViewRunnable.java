/*
 * A Runnable that resets PathwayAuthoringActivity's image area. Kind 0 hides the upload progress
 * bar and the picture and shows the dotted-border container. Any other kind only hides the
 * progress bar.
 */
package app.callbacks;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telvodor.android.R;
import com.telvodor.android.activities.PathwayAuthoringActivity;

import app.ui.ExtensionsKt;

public final class PathwayViewRunnable implements Runnable {
    public final PathwayAuthoringActivity activity;
    public final int kind;
    @Override
    public final void run() {
        int i = this.kind;
        switch (i) {
            case 0: {
                PathwayAuthoringActivity activity = this.activity;
                ExtensionsKt.hide((ProgressBar) activity.findViewById(R.id.image_uploading_progress_bar));
                ExtensionsKt.hide((ImageView) activity.findViewById(R.id.pathway_image_view));
                // Kind 0 returns the image area to its empty state: no progress bar, no picture,
                // only the bordered container.
                ExtensionsKt.show((FrameLayout) activity.findViewById(R.id.container_with_dotted_border));
                return;
            }
            default: {
                PathwayAuthoringActivity activity = this.activity;
                ExtensionsKt.hide((ProgressBar) activity.findViewById(R.id.image_uploading_progress_bar));
                return;
            }
        }
    }

    /**
     * kind is stored as given; only 0 is treated specially in run.
     */
    public PathwayViewRunnable(PathwayAuthoringActivity pathwayAuthoringActivity, int i) {
        this.kind = i;
        this.activity = pathwayAuthoringActivity;
    }
}
