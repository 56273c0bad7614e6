/*
 * Sets the collapsing toolbar title from the app bar's scroll offset, for either a
 * PathwaysActivity or a TargetsActivity. The constructor used fixes both the mode and the activity
 * type, and onOffsetChanged casts the stored activity back to that type. It then picks that
 * screen's collapsing toolbar id and its title source, which is the pathway title or the target
 * name.
 */
package app.callbacks;

import com.telvodor.android.R;
import com.telvodor.android.activities.PathwaysActivity;
import com.telvodor.android.activities.TargetsActivity;
import com.telvodor.android.model.Pathway;
import com.telvodor.android.model.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ToolbarTitleListener implements AppBarLayout.OnOffsetChangedListener {
    public final int mode;
    public final Object activity;

    public ToolbarTitleListener(PathwaysActivity activity) {
        this.mode = 0;
        this.activity = activity;
    }

    public ToolbarTitleListener(TargetsActivity activity) {
        this.mode = 1;
        this.activity = activity;
    }

    // The collapsing toolbar shows the title only once the app bar is fully collapsed
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Fallback title, used when the pathway or its title, or the target or its name, is null.
        // The same single space is also set while the bar is not fully collapsed.
        String title = " ";
        switch (this.mode) {
            case 0: {
                PathwaysActivity activity = (PathwaysActivity) this.activity;
                // verticalOffset is 0 when the bar is expanded and grows negative as it collapses.
                // Example: with a scroll range of 300, an offset of -300 shows the pathway title,
                // and -299 shows the space.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.pathway_collapsing_toolbar);
                    Pathway pathway = activity.getPathway();
                    if (pathway != null) {
                        String pathwayTitle = pathway.getTitle();
                        if (pathwayTitle != null) {
                            title = pathwayTitle;
                        }
                    }
                    toolbarLayout.setTitle(title);
                } else {
                    ((CollapsingToolbarLayout) activity.findViewById(R.id.pathway_collapsing_toolbar)).setTitle(" ");
                }
                return;
            }
            default: {
                // Same rule as mode 0, but it reads the activity's target field directly and uses
                // the target toolbar id.
                TargetsActivity activity = (TargetsActivity) this.activity;
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.target_collapsing_toolbar);
                    Target target = activity.target;
                    if (target != null) {
                        String name = target.getName();
                        if (name != null) {
                            title = name;
                        }
                    }
                    toolbarLayout.setTitle(title);
                } else {
                    ((CollapsingToolbarLayout) activity.findViewById(R.id.target_collapsing_toolbar)).setTitle(" ");
                }
                return;
            }
        }
    }
}
