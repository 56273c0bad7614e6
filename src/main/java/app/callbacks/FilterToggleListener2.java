/*
 * Reacts to a switch or checkbox change on one of three screens, chosen by the constructor used.
 * On the filter screen, turning external content on inside an organisation can first show a
 * warning dialog, whose buttons are handled by FilterDialogClickListener. On the target authoring
 * screen it hides or shows the tags card, and on the recommend screen it shows the date picker row
 * and switches the message hint between assign and recommend wording.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.telvodor.android.R;
import com.telvodor.android.activities.FilterActivity;
import com.telvodor.android.activities.RecommendMessageActivity;
import com.telvodor.android.activities.TargetAuthoringActivity;

import kotlin.jvm.internal.Intrinsics;
import settings.FeatureToggles;
import app.ui.ExtensionsKt;

public final class FilterToggleListener2 implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final Object activity;

    public FilterToggleListener2(FilterActivity filterActivity) {
        this.action = 0;
        this.activity = filterActivity;
    }

    public FilterToggleListener2(RecommendMessageActivity recommendMessageActivity) {
        this.action = 1;
        this.activity = recommendMessageActivity;
    }

    public FilterToggleListener2(TargetAuthoringActivity targetAuthoringActivity) {
        this.action = 2;
        this.activity = targetAuthoringActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // 8 is View.GONE and 0 is View.VISIBLE; the value is used only by the recommend branch.
        int i = 8;
        if (this.action == 0) {
            FilterActivity filterActivity = (FilterActivity) this.activity;
            Intrinsics.checkNotNullParameter(filterActivity, "this$0");
            // The warning appears only when all three hold: the switch is turned on, the user is
            // in an organisation and the warning is enabled. Example: turning it off, or turning
            // it on outside an organisation, applies the change at once and reports result 2.
            if (!z || !filterActivity.isInOrg() || !FeatureToggles.INSTANCE.getExternalFilterWarningEnabled()) {
                FeatureToggles.INSTANCE.setExternalEnabled(z);
                FeatureToggles.INSTANCE.setFilterByExternalEnabled(Boolean.TRUE);
                filterActivity.updateFilterVisibility();
                filterActivity.setResult(2);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(filterActivity);
                builder.setTitle(filterActivity.getString(R.string.external_content));
                builder.setMessage(ExtensionsKt.unescapeHtml(FeatureToggles.INSTANCE.getExternalFilterWarningMessage()));
                // OK applies the change through action 0, and cancel (action 1) unchecks the
                // switch, so nothing changes until the user accepts.
                builder.setPositiveButton(android.R.string.ok, new FilterDialogClickListener(filterActivity, 0));
                builder.setNegativeButton(android.R.string.cancel, new FilterDialogClickListener(filterActivity, 1));
                // Dismissing the warning by back or a tap outside unchecks the switch as cancel does.
                builder.setOnCancelListener(dialog -> new FilterDialogClickListener(filterActivity, 1).onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
                builder.show();
            }
        } else if (this.action != 1) {
            TargetAuthoringActivity targetAuthoringActivity = (TargetAuthoringActivity) this.activity;
            Intrinsics.checkNotNullParameter(targetAuthoringActivity, "this$0");
            // A checked switch hides the tags card and an unchecked one shows it again.
            if (z) {
                ExtensionsKt.hide((CardView) targetAuthoringActivity.findViewById(R.id.tags_card));
            } else {
                ExtensionsKt.show((CardView) targetAuthoringActivity.findViewById(R.id.tags_card));
            }
        } else {
            RecommendMessageActivity recommendMessageActivity = (RecommendMessageActivity) this.activity;
            Intrinsics.checkNotNullParameter(recommendMessageActivity, "this$0");
            if (z) {
                i = 0;
            }
            ((LinearLayout) recommendMessageActivity.findViewById(R.id.recommend_date_selection_wrapper)).setVisibility(i);
            // When unchecked, the chosen date stored in the button's tag is cleared, the button
            // text is reset and the message hint reverts to the recommend wording; when checked,
            // only the hint changes, to the assign wording.
            if (!z) {
                ((Button) recommendMessageActivity.findViewById(R.id.recommend_date_selection)).setTag(null);
                ((Button) recommendMessageActivity.findViewById(R.id.recommend_date_selection)).setText(R.string.choose_date);
                ((EditText) recommendMessageActivity.findViewById(R.id.recommend_message)).setHint(R.string.tell_why_you_recommend_this);
                return;
            }
            ((EditText) recommendMessageActivity.findViewById(R.id.recommend_message)).setHint(R.string.tell_why_you_assigned_this);
        }
    }
}
