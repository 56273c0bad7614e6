/*
 * Shows a single input as a one-item list. A load first records the input id and feed type in the
 * user_input table inside a transaction. It then fetches the input from the API by its lowercased
 * type and id on the io scheduler, and on success reports one item with no further pages.
 * buildQuery joins the input and user_input rows for the current id and returns at most one row.
 */
package app.feed

import com.squareup.phrase.Phrase
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import app.callbacks.CallbackDispatcher4
import app.feed2.ContentTask
import app.feed2.InputRepository
import app.ui.UiHelper
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.UserInput
import java.util.Locale

class InputFeedFragment2 : BaseSingleInputListFragment() {

    companion object {
        fun newInstance(inputId: Long, feedType: String?): InputFeedFragment2 {
            val fragment = InputFeedFragment2()
            val arguments = Bundle().apply {
                putLong("id", inputId)
                putString("type", feedType)
            }
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun loadFeed(pagingListener: InputRepository.ListCallback) {
        // Without an id, nothing is stored or requested and the listener is never called.
        val inputId = itemId ?: return
        val feedType = feedType

        val database = TelvodorApplication.getDatabase()
        val transaction = database.newTransaction()
        try {
            val userInput = UserInput().apply {
                this.inputId = inputId
                ordering = 0
                this.feedType = feedType
            }

            // CONFLICT_REPLACE makes a repeated load overwrite the existing row instead of
            // failing. Calling end in finally closes the transaction even if the insert throws,
            // and the change is committed only when markSuccessful ran.
            database.insert("user_input", userInput.contentValues, SQLiteDatabase.CONFLICT_REPLACE)
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }

        val inputType = itemType
        val inputIdValue = itemId

        // This is the shared failure path. It shows the load-error snackbar only while the view
        // exists and is activated, then always tells the listener that the load failed.
        val errorCallback = {
            view?.apply {
                if (isActivated) {
                    UiHelper.showTypefaceSnackbar(R.string.input_load_error,
                        'A',
                        R.color.orange, this)
                }
            }

            pagingListener.onFailure()
        }
        // One fetched input means the list has its single item and nothing more to page.
        val successCallback = { _: Input ->
            pagingListener.onResult(
                hasItems = true,
                hasMoreItems = false) }

        when {
            // A null or empty type, or a missing id, skips the network call and goes straight to
            // the failure path.
            inputType.isNullOrEmpty() || inputIdValue == null ->
                errorCallback.invoke()
            else ->
                Api.createApiService().getInput(inputType.toLowerCase(Locale.ROOT), inputIdValue)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(
                        ContentTask(
                            successCallback,
                            inputType,
                            inputIdValue,
                            {
                                // ContentTask and CallbackDispatcher4 both send their errors into
                                // the same failure path.
                                errorCallback.invoke()
                            }
                        ),
                        CallbackDispatcher4(
                            inputType,
                            inputIdValue,
                            {
                                errorCallback.invoke()
                            }
                        )
                    )
        }
    }
    /**
     * Table and column names are substituted into the Phrase template. With itemId 42, the last
     * condition becomes inputId=42.
     */
    override fun buildQuery(): String {
        val query = Phrase.from("SELECT * FROM {input_table}, {user_input_table} " +
            "WHERE {input_id}={user_input_id} " +
            "AND {input_id}={input_id_value} " +
            "LIMIT 1")
        query.put("input_table", "input")
        query.put("user_input_table", "user_input")
        query.put("input_id", "inputId")
        query.put("user_input_id", "RefInputId")
        query.put("input_id_value", itemId.toString())
        return query.format().toString()
    }

}
