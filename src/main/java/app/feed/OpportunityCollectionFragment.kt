/*
 * Loads a single opportunity for the list screen. buildQuery produces a one-row SELECT on the
 * opportunity table, keyed by _id equal to itemId. loadFeed fetches the same item from the remote
 * API, subscribing and delivering on the io scheduler, and reports the outcome to the
 * ListCallback.
 */
package app.feed

import com.squareup.phrase.Phrase
import app.callbacks.ResponseCallback
import app.feed2.InputRepository
import app.ui.UiHelper
import com.telvodor.android.Api
import com.telvodor.android.R

class OpportunityCollectionFragment : BaseSingleInputListFragment() {

    override fun buildQuery(): String {
        return Phrase.from("SELECT * FROM {opportunity_table} WHERE {opportunity_id}={opportunity_id_value} LIMIT 1")
            .apply {
                put("opportunity_table", "opportunity")
                put("opportunity_id", "_id")
                put("opportunity_id_value", itemId.toString())
            }
            .format().toString()
    }

    override fun loadFeed(callback: InputRepository.ListCallback) {
        // While itemId is null, nothing is requested and the callback is never invoked.
        itemId?.let { Api.createApiService().getOpportunity(it)
            .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io())
            .subscribe(
                ResponseCallback({ callback.onResult(true, false) }, 2),
                ResponseCallback({
                    view?.takeIf { it.isActivated }?.run {
                        UiHelper.showTypefaceSnackbar(R.string.input_load_error, 'A', R.color.orange, view)
                    }
                    callback.onFailure()
                }, 3)
            ) }
    }
}
