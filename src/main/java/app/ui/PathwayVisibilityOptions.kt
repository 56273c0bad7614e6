package app.ui

import android.app.Activity
import com.telvodor.android.R

object PathwayVisibilityOptions {

    /**
     * Always all four organization options, in the same order getVisibilityOptions uses.
     */
    fun getOrgVisibilityOptions(activity: Activity) = listOf(
        activity.getString(R.string.pathway_visibility_org_authors_only),
        activity.getString(R.string.pathway_visibility_org_profiles_only),
        activity.getString(R.string.pathway_visibility_org_groups_only),
        activity.getString(R.string.pathway_visibility_entire_org))

    private val visibilityOrder = arrayOf(0, 3, 2, 1)

    /**
     * Returns 2 entries when the organization is enabled, or 4 when it is also in the
     * subscriptions list. Those entries match the first 2 or 4 of getOrgVisibilityOptions by
     * index.
     */
    fun getVisibilityOptions(activity: Activity, isOrganizationEnabled: Boolean, isInSubscriptionsList: Boolean): List<String> {

        return if (isOrganizationEnabled) {
            val options = mutableListOf(
                    activity.getString(R.string.pathway_visibility_org_authors_only),
                    activity.getString(R.string.pathway_visibility_org_profiles_only)
            )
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
