/*
 * Handles the OK and Cancel buttons of the external content warning on the filter screen. OK
 * (action 0) turns external content and its filter on, refreshes which filters are visible and
 * reports result 2, while any other action code unchecks the external switch.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.Switch;

import com.telvodor.android.R;
import com.telvodor.android.activities.FilterActivity;

import kotlin.jvm.internal.Intrinsics;
import settings.FeatureToggles;

public final class FilterDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 is the OK button; any other value is the cancel path.
     */
    public final int action;
    public final FilterActivity activity;

    public FilterDialogClickListener(FilterActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.action != 0) {
            FilterActivity filterActivity = this.activity;
            Intrinsics.checkNotNullParameter(filterActivity, "this$0");
            ((Switch) filterActivity.findViewById(R.id.filterExternalSwitch)).setChecked(false);
            return;
        }
        FilterActivity filterActivity2 = this.activity;
        Intrinsics.checkNotNullParameter(filterActivity2, "this$0");
        FeatureToggles featureToggles = FeatureToggles.INSTANCE;
        featureToggles.setExternalEnabled(true);
        FeatureToggles.INSTANCE.setFilterByExternalEnabled(Boolean.TRUE);
        filterActivity2.updateFilterVisibility();
        // Result code 2 is the same one the other filter listeners set when the filter state
        // changes.
        filterActivity2.setResult(2);
    }
}
