/*
 * Binds opportunity cards for a search feed. Each bind may request more rows and records an
 * impression. It then fills the title, a skill-match badge, the summary and a type/location line,
 * and sets the menu and click listeners. canRecommend is computed once, at construction, and
 * handed to every holder the adapter creates. Binding stops before touching the views when the
 * holder's activity is null, finishing or destroyed, or when the row gives no opportunity.
 */
package app.browse.adapters

import android.app.Activity
import android.database.Cursor
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ClickActionListener
import app.feed2.Tracker
import app.feed2.UserRepository
import app.ui.hide
import app.ui.show
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import app.text.TextFormatter
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.squareup.phrase.Phrase
import com.telvodor.android.model.Opportunity
import com.telvodor.android.model.User
import com.telvodor.android.services.AnalyticsEvent

class OpportunityAdapter(cursor: Cursor, searchTerms: String, private val activity: Activity, private val trackingLocation: String, private val largeCards: Boolean) : SearchFeedAdapter<RecyclerView.ViewHolder>(cursor, searchTerms) {

    private val canRecommend: Boolean

    init {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val currentUser: User? = TelvodorApplication.getCurrentUser()
        // True only for a signed-in user who is in an org and whose stored "canRecommend"
        // preference is true; the preference defaults to false. Later preference changes do not
        // reach this adapter or its holders.
        canRecommend = (currentUser != null && currentUser.isInOrg && prefs.getBoolean("canRecommend", false))
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.opportunity_item, parent, false)
        if (largeCards) {
            // Large cards override the inflated width with large_card_width.
            view.layoutParams.width = parent.context.resources.getDimensionPixelSize(R.dimen.large_card_width)
        }
        return OpportunityViewHolder(view, activity, trackingLocation, canRecommend)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor) {
        val viewHolder = holder as OpportunityViewHolder

        // Binding one of the last five rows, beyond position 5, asks loadFeed for 10 more. With 20
        // rows, positions 15 to 19 trigger it; with 8 rows, only 6 and 7 do. This check runs
        // before the activity check, so it happens even when the bind returns early.
        if (cursor.position > 5 && cursor.position >= cursor.count - 5) {
            loadFeed(10, "Opportunity")
        }

        val activity = viewHolder.activity

        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }

        val opportunity = Opportunity.buildFromCursor(cursor) ?: return

        val analyticsProperties = opportunity.analyticsProperties
        // The same properties object is later handed to the click listeners, so their events also
        // carry Location.
        analyticsProperties.put("Location", viewHolder.trackingLocation)
        Tracker.track(AnalyticsEvent.Impressed, analyticsProperties)

        val title = opportunity.title
        if (title.isNullOrBlank()) {
            hide(viewHolder.titleTextView)
        } else {
            show(viewHolder.titleTextView)
            viewHolder.titleTextView.text = title
            viewHolder.titleTextView.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.ebony))
        }

        // The metadata view starts hidden, and each section below that has content shows it again.
        // It stays hidden only when both the badge and the type/location line are absent.
        hide(viewHolder.metadataView)

        val tags = opportunity.Tags
        val currentUser = UserRepository.getCurrentUser()
        val userTags = currentUser?.tagNames

        // The badge needs both opportunity tags and user tags. A tag without a display name
        // contributes an empty string. intersect returns a set, so repeated names count once in
        // the match, while the total counts every tag.
        if (tags != null && !tags.isEmpty() && userTags != null) {
            val totalTagCount = tags.size
            val opportunityTagNames = ArrayList<String>(totalTagCount)
            for (tag in tags) {
                opportunityTagNames.add(tag.displayName ?: "")
            }
            val matchTagCount = userTags.intersect(opportunityTagNames).size

            show(viewHolder.skillMatchTextView)
            show(viewHolder.metadataView)
            viewHolder.skillMatchTextView.text = Phrase.from(activity.getString(R.string.matching_skills_number))
                    .put("count", matchTagCount.toString())
                    .put("total", totalTagCount.toString())
                    .format().toString()

            // The earlier isEmpty check keeps the divisor above zero. For example, 7 of 10 tags
            // gives 0.7, which is green; 5 of 10 is blue; 4 of 10 uses the default badge.
            val matchPercentage: Double = matchTagCount.toDouble() / totalTagCount

            if (matchPercentage >= 0.7) {
                viewHolder.skillMatchTextView.setBackgroundResource(R.drawable.skill_count_background_green)
                viewHolder.skillMatchTextView.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.skills_text_green))
            } else if (matchPercentage >= 0.5) {
                viewHolder.skillMatchTextView.setBackgroundResource(R.drawable.skill_count_background_blue)
                viewHolder.skillMatchTextView.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.skills_text_blue))
            } else {
                viewHolder.skillMatchTextView.setBackgroundResource(R.drawable.skill_count_background)
                viewHolder.skillMatchTextView.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.black))
            }
        } else {
            hide(viewHolder.skillMatchTextView)
        }

        val description = opportunity.description
        if (description != null && description.isNotEmpty()) {
            viewHolder.summaryTextView.text = TextFormatter.format(activity, description)
        } else {
            // The text is cleared so a recycled holder does not keep the previous description.
            viewHolder.summaryTextView.text = null
        }

        val opportunityType = opportunity.Type?.NameWithSpaces
        val opportunityLocationName = opportunity.locationName

        // If only one of type and location is present, it is shown alone. If both are present,
        // they are combined through the opportunity_type_location pattern.
        if (opportunityType.isNullOrBlank() && opportunityLocationName.isNullOrBlank()) {
            hide(viewHolder.typeLocationTextView)
        } else if (opportunityType.isNullOrBlank()) {
            show(viewHolder.typeLocationTextView)
            show(viewHolder.metadataView)
            viewHolder.typeLocationTextView.text = opportunityLocationName
        } else if (opportunityLocationName.isNullOrBlank()) {
            show(viewHolder.typeLocationTextView)
            show(viewHolder.metadataView)
            viewHolder.typeLocationTextView.text = opportunityType
        } else {
            show(viewHolder.typeLocationTextView)
            show(viewHolder.metadataView)
            viewHolder.typeLocationTextView.text = Phrase.from(activity.getString(R.string.opportunity_type_location))
                    .put("type", opportunityType)
                    .put("location", opportunityLocationName)
                    .format()
        }



        viewHolder.menuButton.setOnClickListener(ClickActionListener(viewHolder, opportunity))

        // The title uses code 0 and the metadata uses code 1. Both share the analytics properties
        // that already hold Location.
        viewHolder.titleTextView.setOnClickListener(OpportunityClickListener(opportunity, analyticsProperties, viewHolder, 0))

        viewHolder.metadataView.setOnClickListener(OpportunityClickListener(opportunity, analyticsProperties, viewHolder, 1))
    }
}
