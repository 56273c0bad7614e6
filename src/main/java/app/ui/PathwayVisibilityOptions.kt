/*
 * Builds the localized label lists for a pathway visibility picker and maps a target's PrivacyId
 * to a position in those lists. The organization labels always follow the order authors, profiles,
 * groups, entire organization. visibilityOrder links each position to a PrivacyId.
 */
package app.ui

import android.app.Activity
import com.telvodor.android.R
import com.telvodor.android.model.Target

typealias VisibilityChoices = PathwayVisibilityOptions

object PathwayVisibilityOptions {

    fun getOrgVisibilityOptions(activity: Activity) = listOf(
        activity.getString(R.string.pathway_visibility_org_authors_only),
        activity.getString(R.string.pathway_visibility_org_profiles_only),
        activity.getString(R.string.pathway_visibility_org_groups_only),
        activity.getString(R.string.pathway_visibility_entire_org))

    /**
     * Position i stands for PrivacyId visibilityOrder[i]. For example, PrivacyId 3 is found at
     * position 1, which is the profiles-only label.
     */
    val visibilityOrder = arrayOf(0, 3, 2, 1)

    /**
     * The spinner position of the target's PrivacyId (the inverse of visibilityOrder), or 0 when
     * that position is not among options.
     */
    fun indexOf(options: List<String>, target: Target): Int =
        visibilityOrder.indexOf(target.PrivacyId).takeIf { it in options.indices } ?: 0

    fun getVisibilityOptions(activity: Activity, isOrganizationEnabled: Boolean, isInSubscriptionsList: Boolean): List<String> {

        return if (isOrganizationEnabled) {
            val options = mutableListOf(
                    activity.getString(R.string.pathway_visibility_org_authors_only),
                    activity.getString(R.string.pathway_visibility_org_profiles_only)
            )
            // Unsubscribed users see only the first two labels. For them, indexOf falls back to 0
            // for PrivacyId 2 or 1, since those map to positions 2 and 3.
            if (isInSubscriptionsList) {
                options.add(activity.getString(R.string.pathway_visibility_org_groups_only))
                options.add(activity.getString(R.string.pathway_visibility_entire_org))
            }
            options.toList()
        }
        else listOf(
                activity.getString(R.string.pathway_visibility_private),
                activity.getString(R.string.pathway_visibility_public))
    }
}
