package settings

import app.ui.PreferenceProperty

/**
 * The search filter settings of FilterActivity and the org's external-content settings, each kept
 * in the default preferences file under its property name.
 */
object FeatureToggles {
    var filterByExternalEnabled: Boolean by PreferenceProperty(false)
    /** The external-content switch of FilterActivity, the same setting as filterByExternalEnabled. */
    var externalEnabled: Boolean
        get() = filterByExternalEnabled
        set(value) { filterByExternalEnabled = value }
    val external get() = filterByExternalEnabled
    var filterByPathwayEnabled: Boolean by PreferenceProperty(true)
    var filterByArticleEnabled: Boolean by PreferenceProperty(true)
    var filterByPeopleEnabled: Boolean by PreferenceProperty(true)
    var filterByVideoEnabled: Boolean by PreferenceProperty(true)
    var filterByCourseEnabled: Boolean by PreferenceProperty(true)
    var filterByBookEnabled: Boolean by PreferenceProperty(true)
    var filterByTargetEnabled: Boolean by PreferenceProperty(true)
    var filterByGroupEnabled: Boolean by PreferenceProperty(true)
    var filterByEpisodeEnabled: Boolean by PreferenceProperty(true)
    var filterByDirectoriesEnabled: Boolean by PreferenceProperty(true)
    var filterByOpportunityEnabled: Boolean by PreferenceProperty(true)

    var externalFilterWarningEnabled: Boolean by PreferenceProperty(false)
    var externalFilterWarningMessage: String by PreferenceProperty("")
    var catalogSelectedByUser: Boolean by PreferenceProperty(false)
    var displayPublicContent: Boolean by PreferenceProperty(false)
}
