/*
 * Opens an opportunity when its card is clicked by passing the analytics properties, view holder
 * and opportunity captured at construction to OpportunityViewHolder.openOpportunity.
 */
package app.browse.adapters;

import android.view.View;

import com.telvodor.android.model.Opportunity;

public final class OpportunityClickListener implements View.OnClickListener {
    public final int actionId;
    public final Opportunity opportunity;
    public final com.segment.analytics.Properties analyticsProps;
    public final OpportunityViewHolder viewHolder;

    @Override
    public final void onClick(View v) {
        // Both branches make the same call with the same captured values, so the result does not
        // depend on actionId.
        switch (actionId) {
            case 0: {
                Opportunity opportunity = this.opportunity;
                com.segment.analytics.Properties analyticsProps = this.analyticsProps;
                OpportunityViewHolder viewHolder = this.viewHolder;
                OpportunityViewHolder.openOpportunity(analyticsProps, viewHolder, opportunity);
                return;
            }
            default: {
                Opportunity opportunity = this.opportunity;
                com.segment.analytics.Properties analyticsProps = this.analyticsProps;
                OpportunityViewHolder viewHolder = this.viewHolder;
                OpportunityViewHolder.openOpportunity(analyticsProps, viewHolder, opportunity);
                return;
            }
        }
    }

    /**
     * All three values are stored as given and read on each click. Changes made to the same
     * Properties object before a click are therefore seen by openOpportunity.
     */
    public OpportunityClickListener(Opportunity opportunity, com.segment.analytics.Properties analyticsProps, OpportunityViewHolder viewHolder, int actionId) {
        this.actionId = actionId;
        this.opportunity = opportunity;
        this.analyticsProps = analyticsProps;
        this.viewHolder = viewHolder;
    }
}
