/*
 * Base class for cursor-backed search lists that fetch more result pages on demand. loadFeed
 * chooses the API call by feed type, runs it on the IO scheduler and passes the response to a
 * consumer built with the offset and a callback. That callback records whether more pages exist
 * and clears the loading flag. A shared lock guards loading and hasMore, so only one request runs
 * at a time.
 */
package app.browse.adapters

import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CallbackDispatcher2
import app.callbacks.CallbackDispatcher3
import app.callbacks.RequestCallbacks
import app.callbacks.RequestResultCallback
import app.feed2.BrowseResponseConsumer
import app.feed2.FeedStore
import app.feed2.InputSearchConsumer
import app.feed2.UserRepository
import timber.log.Timber
import com.telvodor.android.Api
import com.telvodor.android.CursorAdapter
import rx.functions.Action1
import rx.schedulers.Schedulers
import settings.FeatureToggles

abstract class SearchFeedAdapter<VH: RecyclerView.ViewHolder>(cursor: Cursor, var searchTerms: String): CursorAdapter<VH>(cursor) {

	private val lock = Any()
	private var loading = false
	private var hasMore = true
	private var page = 1
	// A failed search gives its page back and ends the load, so the next bind asks for it again.
	private val pageFailed = Action1<Throwable> { synchronized(lock) { page--; loading = false } }

	fun loadFeed(limit: Int, feedType: String) {
		synchronized(lock) {
			// Skips the call while a request is running, or once a callback has reported that no
			// more pages exist.
			if(loading || hasMore.not()) return
			loading = true
		}
		val terms = searchTerms
		// Page starts at 1, so with limit 25 the first request uses offset 25 and the next uses
		// 50. pageFailed undoes the increment on error.
		val offset = page++ * limit
		val callback = object: FeedStore.FeedCallback {
			override fun onResult(hasMore: Boolean) {
				synchronized(lock) {
					this@SearchFeedAdapter.hasMore = hasMore
					loading = false
				}
			}
		}
		val api = Api.createApiService()
		val me = UserRepository.getCurrentUser() ?: return

		val orgId = me.orgId
		Timber.v("orgId: $orgId")
		// Pathway searches use the org endpoint only for org members with the public-content
		// toggle off and a known orgId. Every other case uses the term search, and searchResources
		// also receives this flag.
		val showFlatContent = UserRepository.getCurrentUser()?.isInOrg != true || FeatureToggles.displayPublicContent

		// Each branch gives BrowseResponseConsumer its own type code and its own error handler,
		// and doOnError runs pageFailed first. Any other feed type becomes a resource search keyed
		// by the type name.
		when(feedType) {
			"User" -> api.searchUsers(limit, offset, orgId, terms)
				.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
				.doOnError(pageFailed)
				.subscribe(BrowseResponseConsumer(offset, callback, 1), CallbackDispatcher3.userSaveErrorHandler)

			"Target" -> api.searchTargets(limit, offset, orgId, terms)
				.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
				.doOnError(pageFailed)
				.subscribe(BrowseResponseConsumer(offset, callback, 2), RequestCallbacks.SAVE_TARGETS_FAILED)

			"Group" -> api.searchGroups(limit, offset, orgId, terms)
				.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
				.doOnError(pageFailed)
				.subscribe(BrowseResponseConsumer(offset, callback, 4), CallbackDispatcher2.CALLBACK_18)

			"Pathway" -> (
				(if(showFlatContent.not() && orgId != null) api.searchPathways(orgId, terms, limit, offset)
				else api.searchPathwaysByTerm(terms, limit, offset))
					.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
					.doOnError(pageFailed)
					.subscribe(BrowseResponseConsumer(offset, callback, 0), CallbackDispatcher2.CALLBACK_17)
				)

			"Opportunity" -> api.searchOpportunities(limit, offset, orgId, terms)
				.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
				.doOnError(pageFailed)
				.subscribe(BrowseResponseConsumer(offset, callback, 3), RequestResultCallback.SAVE_OPPORTUNITIES_ERROR)

			else -> api.searchResources(feedType, limit, offset, showFlatContent, terms)
				.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
				.doOnError(pageFailed)
				.subscribe(InputSearchConsumer(offset, callback, feedType), RequestResultCallback.SAVE_INPUTS_ERROR)
		}
	}
}
