/*
 * Holds the views of one opportunity card, together with the activity, tracking location and
 * recommend flag that the adapter and listeners read. Views are looked up through
 * findViewHolderView delegates. The companion's openOpportunity is the shared route from a click
 * to the opportunity page.
 */
package app.browse.adapters

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.callbacks.BaseTelvodorActivity
import app.feed2.Tracker
import app.ui.BaseViewHolder
import app.viewbinding.findViewHolderView
import com.telvodor.android.R
import com.telvodor.android.model.Opportunity
import com.telvodor.android.services.AnalyticsEvent
import com.segment.analytics.Properties

/**
 * activity may be null. OpportunityAdapter skips binding in that case, and OpportunityMenuListener
 * requires it to be present.
 */
class OpportunityViewHolder(itemView: View, val activity: Activity?, val trackingLocation: String, val canRecommend: Boolean) : BaseViewHolder(itemView) {
    val titleTextView: TextView by findViewHolderView(R.id.opportunity_title)
    val metadataView: View by findViewHolderView(R.id.opportunity_metadata)
    val typeLocationTextView: TextView by findViewHolderView(R.id.opportunity_type_location)
    val skillMatchTextView: TextView by findViewHolderView(R.id.opportunity_skill_match)
    val summaryTextView: TextView by findViewHolderView(R.id.opportunity_summary)
    /**
     * This is the touch area that gets the ClickActionListener built from the holder and its
     * opportunity on each bind.
     */
    val menuButton: View by findViewHolderView(R.id.opportunity_menu_touch_area)

    companion object {

        // The Clicked event is tracked even when the activity is null. The page only opens when
        // the activity is a BaseTelvodorActivity, and the path is built from opportunityId.
        @JvmStatic
        fun openOpportunity(analyticsProperties: Properties, holder: OpportunityViewHolder, opportunity: Opportunity) {
            Tracker.track(AnalyticsEvent.Clicked, analyticsProperties)
            (holder.activity as BaseTelvodorActivity?)?.openUrlWithToken("/opportunities#/opportunity/${opportunity.opportunityId}", "")
        }
    }
}
