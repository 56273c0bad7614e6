/*
 * Opens one opportunity from a feed row when any of its views is clicked. Every kind runs the same
 * openOpportunity call on the holder, with the opportunity captured at construction. The kind only
 * tells apart the listeners of different views, so changing one branch alone makes those views
 * behave differently.
 */
package app.feed;

import android.view.View;

import com.telvodor.android.model.Opportunity;

import kotlin.jvm.internal.Intrinsics;

public final class OpportunityClickListener implements View.OnClickListener {
    /**
     * Every value, including those outside 0 to 2, leads to the same openOpportunity call.
     */
    public final int kind;
    public final InputFeedFragment.InputItemViewHolder fragment;
    /**
     * Fixed when the listener is built, so a row showing a different opportunity needs a new
     * listener instance.
     */
    public final Opportunity opportunity;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                InputFeedFragment.InputItemViewHolder this$0 = this.fragment;
                Opportunity $opportunity = this.opportunity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter($opportunity, "$opportunity");
                this$0.openOpportunity($opportunity);
                return;
            case 1:
                InputFeedFragment.InputItemViewHolder this$02 = this.fragment;
                Opportunity $opportunity2 = this.opportunity;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Intrinsics.checkNotNullParameter($opportunity2, "$opportunity");
                this$02.openOpportunity($opportunity2);
                return;
            case 2:
                InputFeedFragment.InputItemViewHolder this$03 = this.fragment;
                Opportunity $opportunity3 = this.opportunity;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                Intrinsics.checkNotNullParameter($opportunity3, "$opportunity");
                this$03.openOpportunity($opportunity3);
                return;
            default:
                InputFeedFragment.InputItemViewHolder this$04 = this.fragment;
                Opportunity $opportunity4 = this.opportunity;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                Intrinsics.checkNotNullParameter($opportunity4, "$opportunity");
                this$04.openOpportunity($opportunity4);
                return;
        }
    }

    public OpportunityClickListener(InputFeedFragment.InputItemViewHolder inputItemViewHolder, Opportunity opportunity, int kind) {
        this.kind = kind;
        this.fragment = inputItemViewHolder;
        this.opportunity = opportunity;
    }
}
