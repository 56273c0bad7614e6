package settings

import app.ui.PreferenceProperty

/**
 * The search filter settings of FilterActivity and the org's external-content settings, each kept
 * in the default preferences file under its property name.
 */
object FeatureToggles {
    /**
     * The external-content switch of FilterActivity: public content beyond the org's catalog, the setting that
     * search (SearchQueryFunction) and the browse sections (UNIT_HOME_SCREEN) read. InitialDataCallback sets it
     * from the org's default catalog until the user has picked (catalogSelectedByUser).
     */
    var externalEnabled: Boolean
        get() = displayPublicContent
        set(value) { displayPublicContent = value }
    val external get() = displayPublicContent
    /** Set (true) along with the switch: the user has picked the catalog. */
    var filterByExternalEnabled: Boolean
        get() = catalogSelectedByUser
        set(value) { catalogSelectedByUser = value }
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
