/*
 * Handles the two buttons of the filter screen. Action 0 resets every filter to its default and
 * shows again the rows that settings allow, and any other code just runs the activity's back
 * handling. Both the FeatureToggles singleton and the on-screen widgets are set, so the stored
 * state and the screen stay in step.
 */
package app.callbacks;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.telvodor.android.R;
import com.telvodor.android.activities.FilterActivity;

import core.ContentSettings;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;
import settings.FeatureToggles;
import app.ui.ExtensionsKt;

public final class FilterClickListener implements View.OnClickListener {
    /**
     * 0 means reset; any other value means go back.
     */
    public final int action;
    public final FilterActivity activity;

    public FilterClickListener(FilterActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.action != 0) {
            FilterActivity filterActivity = this.activity;
            Intrinsics.checkNotNullParameter(filterActivity, "this$0");
            filterActivity.onBackPressed();
            return;
        }
        FilterActivity filterActivity2 = this.activity;
        Intrinsics.checkNotNullParameter(filterActivity2, "this$0");
        boolean isInOrg = filterActivity2.isInOrg();
        // External content defaults to on outside an organisation and off inside one. Example:
        // isInOrg is false, so the target is true; if the toggle or the switch is false, both are
        // set to true and result 2 is reported. When both already match, the result is left
        // unchanged.
        if (FeatureToggles.INSTANCE.getExternalEnabled() != (!isInOrg) || ((Switch) filterActivity2.findViewById(R.id.filterExternalSwitch)).isChecked() != (!isInOrg)) {
            FeatureToggles.INSTANCE.setExternalEnabled(!isInOrg);
            ((Switch) filterActivity2.findViewById(R.id.filterExternalSwitch)).setChecked(!isInOrg);
            filterActivity2.setResult(2);
        }
        // Every content type filter is switched back on.
        FeatureToggles.INSTANCE.setFilterByOpportunityEnabled(Boolean.TRUE);
        FeatureToggles.INSTANCE.setFilterByPathwayEnabled(Boolean.TRUE);
        FeatureToggles.INSTANCE.setFilterByDirectoriesEnabled(Boolean.TRUE);
        FeatureToggles.INSTANCE.setFilterByTargetEnabled(Boolean.TRUE);
        FeatureToggles.INSTANCE.setFilterByArticleEnabled(Boolean.TRUE);
        FeatureToggles.INSTANCE.setFilterByPeopleEnabled(Boolean.TRUE);
        FeatureToggles.INSTANCE.setFilterByVideoEnabled(Boolean.TRUE);
        FeatureToggles.INSTANCE.setFilterByCourseEnabled(Boolean.TRUE);
        FeatureToggles.INSTANCE.setFilterByBookEnabled(Boolean.TRUE);
        FeatureToggles.INSTANCE.setFilterByGroupEnabled(Boolean.TRUE);
        FeatureToggles.INSTANCE.setFilterByEpisodeEnabled(Boolean.TRUE);
        ((CheckBox) filterActivity2.findViewById(R.id.filterOpportunityCheckBox)).setChecked(true);
        ((CheckBox) filterActivity2.findViewById(R.id.filterPathwayCheckBox)).setChecked(true);
        ((CheckBox) filterActivity2.findViewById(R.id.filterDirectoriesCheckBox)).setChecked(true);
        ((CheckBox) filterActivity2.findViewById(R.id.filterTargetCheckBox)).setChecked(true);
        ((CheckBox) filterActivity2.findViewById(R.id.filterArticleCheckBox)).setChecked(true);
        ((CheckBox) filterActivity2.findViewById(R.id.filterPeopleCheckBox)).setChecked(true);
        ((CheckBox) filterActivity2.findViewById(R.id.filterVideoCheckBox)).setChecked(true);
        ((CheckBox) filterActivity2.findViewById(R.id.filterCourseCheckBox)).setChecked(true);
        ((CheckBox) filterActivity2.findViewById(R.id.filterBookCheckBox)).setChecked(true);
        ((CheckBox) filterActivity2.findViewById(R.id.filterGroupCheckBox)).setChecked(true);
        ((CheckBox) filterActivity2.findViewById(R.id.filterEpisodeCheckBox)).setChecked(true);
        // A type's row is shown again when no settings are loaded or the settings allow it
        ContentSettings.Flags contentFlags = filterActivity2.contentFlags;
        if (contentFlags == null || contentFlags.opportunitiesEnabled) {
            ExtensionsKt.show((FrameLayout) filterActivity2.findViewById(R.id.filterOpportunity));
            ExtensionsKt.show(filterActivity2.findViewById(R.id.filterOpportunityDivider));
        }
        // contentFlags is read again before each row, but each check is the same rule: null flags
        // show the row, loaded flags show it only when that type is enabled.
        contentFlags = filterActivity2.contentFlags;
        if (contentFlags == null || contentFlags.pathwaysEnabled) {
            ExtensionsKt.show((FrameLayout) filterActivity2.findViewById(R.id.filterPathway));
            ExtensionsKt.show(filterActivity2.findViewById(R.id.filterPathwayDivider));
        }
        contentFlags = filterActivity2.contentFlags;
        if (contentFlags == null || contentFlags.articlesEnabled) {
            ExtensionsKt.show((FrameLayout) filterActivity2.findViewById(R.id.filterArticle));
            ExtensionsKt.show(filterActivity2.findViewById(R.id.filterArticleDivider));
        }
        contentFlags = filterActivity2.contentFlags;
        if (contentFlags == null || contentFlags.peopleEnabled) {
            ExtensionsKt.show((FrameLayout) filterActivity2.findViewById(R.id.filterPeople));
            ExtensionsKt.show(filterActivity2.findViewById(R.id.filterPeopleDivider));
        }
        contentFlags = filterActivity2.contentFlags;
        if (contentFlags == null || contentFlags.videosEnabled) {
            ExtensionsKt.show((FrameLayout) filterActivity2.findViewById(R.id.filterVideo));
            ExtensionsKt.show(filterActivity2.findViewById(R.id.filterVideoDivider));
        }
        contentFlags = filterActivity2.contentFlags;
        if (contentFlags == null || contentFlags.coursesEnabled) {
            ExtensionsKt.show((FrameLayout) filterActivity2.findViewById(R.id.filterCourse));
            ExtensionsKt.show(filterActivity2.findViewById(R.id.filterCourseDivider));
        }
        contentFlags = filterActivity2.contentFlags;
        if (contentFlags == null || contentFlags.booksEnabled) {
            ExtensionsKt.show((FrameLayout) filterActivity2.findViewById(R.id.filterBook));
            ExtensionsKt.show(filterActivity2.findViewById(R.id.filterBookDivider));
        }
        // The directories, target and group rows are re-shown only for organisation members;
        // outside an organisation they keep their current visibility.
        if (filterActivity2.isInOrg()) {
            contentFlags = filterActivity2.contentFlags;
            if (contentFlags == null || contentFlags.directoriesEnabled) {
                ExtensionsKt.show((FrameLayout) filterActivity2.findViewById(R.id.filterDirectories));
                ExtensionsKt.show(filterActivity2.findViewById(R.id.filterDirectoriesDivider));
            }
            contentFlags = filterActivity2.contentFlags;
            if (contentFlags == null || contentFlags.targetsEnabled) {
                ExtensionsKt.show((FrameLayout) filterActivity2.findViewById(R.id.filterTarget));
                ExtensionsKt.show(filterActivity2.findViewById(R.id.filterTargetDivider));
            }
            contentFlags = filterActivity2.contentFlags;
            // The group row is shown without a divider, unlike the rows above.
            if (contentFlags == null || contentFlags.groupsEnabled) {
                ExtensionsKt.show((FrameLayout) filterActivity2.findViewById(R.id.filterGroup));
            }
        }
    }
}
