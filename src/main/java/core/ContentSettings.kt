package core

import app.feed2.FeedStore

/** The content types that the filter screen offers, as the browse counts it was opened with allow them. */
object ContentSettings {
    class Flags(state: FeedStore.FeedPreferences) {
        @JvmField val opportunitiesEnabled = state.showIcon
        @JvmField val pathwaysEnabled = state.showFooter && state.expanded || state.showHeader && !state.expanded
        @JvmField val directoriesEnabled = state.showLink
        @JvmField val targetsEnabled = state.showRating
        @JvmField val articlesEnabled = state.showBadge
        @JvmField val peopleEnabled = state.showThumbnail
        @JvmField val videosEnabled = state.showDescription
        @JvmField val coursesEnabled = state.showTags
        @JvmField val booksEnabled = state.showAuthor
        @JvmField val groupsEnabled = state.showPrice
    }
}
