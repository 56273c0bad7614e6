package com.telvodor.android.activities

import android.os.Bundle

import app.callbacks.BaseTelvodorActivity
import app.callbacks.FilterClickListener
import app.callbacks.FilterToggleListener
import app.callbacks.FilterToggleListener2
import app.callbacks.PushEventToggleListener
import app.callbacks.PushSettingToggleListener
import app.callbacks.SettingToggleListener
import callbacks.bindFilterLayout
import app.feed2.FeedStore.FeedPreferences
import app.feed2.UserRepository
import app.ui.hide
import app.ui.isVisible
import app.ui.show

import actions.ActionRunnable

import com.telvodor.android.R

import app.events.SearchEvent

import kotlinx.android.synthetic.main.activity_filter.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import settings.FeatureToggles

class FilterActivity: BaseTelvodorActivity() {

    // The search state passed in by the caller.
    var searchState: FeedPreferences? = null

    /** Which rows the loaded browse counts allow; null before they are loaded. */
    @JvmField
    var contentFlags: core.ContentSettings.Flags? = null

    // Lazy variable that determines whether or not this user is a member of an org.
    val inOrgLazy = lazy {
        // A missing current user counts as not in an org. The value is computed on first access
        // and then kept for the life of the activity.
        UserRepository.getCurrentUser()?.isInOrg ?: false
    }

    // Is this user a member of an organization?
    val isInOrg: Boolean by inOrgLazy

    /**
     * Hide the group filter, and hide the divider below the last visible filter.
     */
    fun hideEmptyFilters() {
        hide(filterGroup)
        // Only the first visible filter in this order loses its divider; every other visible
        // filter keeps its divider. If none is visible, only the group filter is hidden.
        when {
            filterEpisode.isVisible() -> hide(filterEpisodeDivider)
            filterBook.isVisible() -> hide(filterBookDivider)
            filterCourse.isVisible() -> hide(filterCourseDivider)
            filterVideo.isVisible() -> hide(filterVideoDivider)
            filterPeople.isVisible() -> hide(filterPeopleDivider)
            filterArticle.isVisible() -> hide(filterArticleDivider)
            filterTarget.isVisible() -> hide(filterTargetDivider)
            filterDirectories.isVisible() -> hide(filterDirectoriesDivider)
            filterPathway.isVisible() -> hide(filterPathwayDivider)
            filterOpportunity.isVisible() -> hide(filterOpportunityDivider)
        }
    }


    /**
     * Update the visibility for the group and individual filters based on the toggle states.
     */
    fun updateFilterVisibility() {
        // Directories, target and group are toggled here without consulting searchState.
        // Turning external off then re-applies the filter states, which do consult it.
        if (FeatureToggles.external) {
            // When the external switch is toggled on, hide all of the sections that are incompatible.
            hide(filterDirectories)
            hide(filterTarget)
            hide(filterOpportunity)
            hideEmptyFilters()
        } else{
            // When the external switch is toggled off, show all of the sections that are compatible.
            show(filterDirectories)
            // Dividers are shown again because hideEmptyFilters may have hidden one of them
            // earlier.
            show(filterDirectoriesDivider)
            show(filterTarget)
            show(filterTargetDivider)
            show(filterGroup)
            // Re-apply the search state so only the filters it allows stay visible.
            applyFilterStates()
        }
    }

    /**
     * Based on the search state and the external filter, set the visibility of the views
     */
    fun applyFilterStates() {
        // With a null state every `== true` check below is false, so every filter is hidden.
        val state = searchState

        if (state?.showIcon == true && !FeatureToggles.external) {
            filterOpportunity.bindFilterLayout(this, R.id.filterOpportunityDivider)
        } else {
            hide(filterOpportunity)
        }

        // && binds tighter than ||, so pathway shows for (showFooter and expanded) or (showHeader
        // and not expanded). Unlike several others, it ignores the external toggle.
        if (state?.showFooter == true && state.expanded ||
            state?.showHeader == true && !state.expanded) {
            filterPathway.bindFilterLayout(this, R.id.filterPathwayDivider)
        } else {
            hide(filterPathway)
        }

        if (state?.showLink == true && !FeatureToggles.external) {
            filterDirectories.bindFilterLayout(this, R.id.filterDirectoriesDivider)
        } else {
            hide(filterDirectories)
        }

        if (state?.showRating == true && !FeatureToggles.external) {
            filterTarget.bindFilterLayout(this, R.id.filterTargetDivider)
        } else {
            hide(filterTarget)
        }

        if (state?.showBadge == true) {
            filterArticle.bindFilterLayout(this, R.id.filterArticleDivider)
        } else {
            hide(filterArticle)
        }

        if (state?.showThumbnail == true) {
            filterPeople.bindFilterLayout(this, R.id.filterPeopleDivider)
        } else {
            hide(filterPeople)
        }

        if (state?.showDescription == true) {
            filterVideo.bindFilterLayout(this, R.id.filterVideoDivider)
        } else {
            hide(filterVideo)
        }

        if (state?.showTags == true) {
            filterCourse.bindFilterLayout(this, R.id.filterCourseDivider)
        } else {
            hide(filterCourse)
        }

        if (state?.showAuthor == true) {
            filterBook.bindFilterLayout(this, R.id.filterBookDivider)
        } else {
            hide(filterBook)
        }

        if (state?.showDate == true) {
            filterEpisode.bindFilterLayout(this, R.id.filterEpisodeDivider)
        } else {
            hide(filterEpisode)
        }


        // This must stay last because hideEmptyFilters reads the visibility that the branches
        // above have just set.
        if (state?.showPrice == true && !FeatureToggles.external) {
            show(filterGroup)
        } else {
            hideEmptyFilters()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_close)

        }

        // The navigation button passes code 1, while reset below passes defaultCode (0).
        toolbar.setNavigationOnClickListener(FilterClickListener(this, 1))

        // Stays null when the extra is absent, and applyFilterStates then hides every filter.
        val searchStateParcel:FeedPreferences? = intent.getParcelableExtra("searchState")
        searchState = searchStateParcel
        contentFlags = searchState?.let { core.ContentSettings.Flags(it) }
        supportActionBar?.title = getString(R.string.filter)

        // Hide the external filter if the user is not in an org
        if (!isInOrg) {
            hide(filterExternal)
        }

        // Initialize the filter switches and checkboxes from the saved filter settings.
        filterExternalSwitch.isChecked = FeatureToggles.external
        filterOpportunityCheckBox.isChecked = FeatureToggles.filterByOpportunityEnabled
        filterPathwayCheckBox.isChecked = FeatureToggles.filterByPathwayEnabled
        filterDirectoriesCheckBox.isChecked = FeatureToggles.filterByDirectoriesEnabled
        filterTargetCheckBox.isChecked = FeatureToggles.filterByTargetEnabled
        filterArticleCheckBox.isChecked = FeatureToggles.filterByArticleEnabled
        filterPeopleCheckBox.isChecked = FeatureToggles.filterByPeopleEnabled
        filterVideoCheckBox.isChecked = FeatureToggles.filterByVideoEnabled
        filterCourseCheckBox.isChecked = FeatureToggles.filterByCourseEnabled
        filterBookCheckBox.isChecked = FeatureToggles.filterByBookEnabled
        filterGroupCheckBox.isChecked = FeatureToggles.filterByGroupEnabled
        filterEpisodeCheckBox.isChecked = FeatureToggles.filterByEpisodeEnabled

        // Attach listeners to the filter switches and checkboxes.
        filterExternalSwitch.setOnCheckedChangeListener(FilterToggleListener2(this))
        // Listeners are attached only after the initial isChecked values are set, so restoring
        // saved states does not fire them.
        filterOpportunityCheckBox.setOnCheckedChangeListener(PushEventToggleListener.SETTING_0)
        filterPathwayCheckBox.setOnCheckedChangeListener(FilterToggleListener.FILTER_TOGGLE)
        filterDirectoriesCheckBox.setOnCheckedChangeListener(SettingToggleListener.secondFilterToggle)
        filterTargetCheckBox.setOnCheckedChangeListener(PushSettingToggleListener.SETTING_1)
        filterArticleCheckBox.setOnCheckedChangeListener(PushEventToggleListener.SETTING_1)
        filterPeopleCheckBox.setOnCheckedChangeListener(FilterToggleListener.FILTER_TOGGLE_ALT)
        filterVideoCheckBox.setOnCheckedChangeListener(SettingToggleListener.thirdFilterToggle)
        filterCourseCheckBox.setOnCheckedChangeListener(PushSettingToggleListener.SETTING_2)
        filterBookCheckBox.setOnCheckedChangeListener(PushEventToggleListener.SETTING_2)
        filterGroupCheckBox.setOnCheckedChangeListener(SettingToggleListener.firstFilterToggle)
        filterEpisodeCheckBox.setOnCheckedChangeListener(PushSettingToggleListener.SETTING_0)
        filterReset.setOnClickListener(FilterClickListener(this, defaultCode))

        // Runs after the layout is inflated and searchState is assigned, because it reads both.
        applyFilterStates()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SearchEvent) {
        // ThreadMode.MAIN already delivers on the main thread, so runOnUiThread runs the action
        // immediately.
        runOnUiThread(ActionRunnable(this, event))
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so events arrive only while the activity is started
        // and registration never happens twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        const val defaultCode = 0
    }
}
