package app.events

import app.feed2.FeedStore

/** A new search: FilterActivity takes [query] as its search. */
class SearchEvent(@JvmField val query: FeedStore.FeedPreferences?)
