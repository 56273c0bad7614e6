package com.telvodor.android.activities

import app.callbacks.CallbackDispatcher
import app.callbacks.RequestCallbacks
import app.callbacks.TagSelectionActivity
import rx.Subscription
import com.telvodor.android.Api
import com.telvodor.android.model.Selectable
import rx.android.schedulers.AndroidSchedulers

class TopicTagSelectionActivity : TagSelectionActivity<Selectable>() {

	private var searchSubscription: Subscription? = null

	override fun onSearchChanged(query: String) {
		// A new service is built for each query change. Results arrive on the UI thread, and
		// failures go to the shared search error handler.
		// The previous query's search is cancelled, so an older answer cannot replace newer results.
		searchSubscription?.unsubscribe()
		searchSubscription =
			Api.createApiService()
				.searchSkills(query)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(CallbackDispatcher(this), RequestCallbacks.TAG_SEARCH_FAILED)
	}

	override fun onDestroy() {
		searchSubscription?.unsubscribe()
		super.onDestroy()
	}
}
