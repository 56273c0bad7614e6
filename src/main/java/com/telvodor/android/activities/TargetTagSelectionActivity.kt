/*
 * Provides a tag picker for targets that sends each search query to searchTargetResources with
 * type "Tag" and passes the results, on the main thread, to CallbackDispatcher. A new query
 * unsubscribes the previous search so stale results are not delivered, and onDestroy unsubscribes
 * the last one.
 */
package com.telvodor.android.activities

import app.callbacks.CallbackDispatcher
import app.callbacks.CallbackDispatcher2
import app.callbacks.TagSelectionActivity
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import com.telvodor.android.Api
import com.telvodor.android.model.Selectable

class TargetTagSelectionActivity : TagSelectionActivity<Selectable>() {

    private var searchSubscription: Subscription? = null

    override fun onSearchChanged(query: String) {
        searchSubscription?.unsubscribe()
        searchSubscription = Api.createApiService().searchTargetResources(query, "Tag")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CallbackDispatcher(this), CallbackDispatcher2.CALLBACK_3)
    }

    override fun onDestroy() {
        searchSubscription?.unsubscribe()
        super.onDestroy()
    }
}
