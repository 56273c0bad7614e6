/*
 * Stores content inputs in the local SQLite database and keeps their completed and queued flags in
 * step with the server. saveInput and savePathwayInputs each upsert input rows inside one
 * transaction. savePathwayInputs also rewrites the ordered user_input rows of a pathway feed.
 * markInputCompleted sends analytics, updates the local flags through updateInputFlag and then
 * calls the server; a successful add saves the input again.
 */
package app.feed2

import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import app.callbacks.RequestCallbacks
import app.callbacks.RequestResultCallback
import app.callbacks.CallbackDispatcher2
import app.ui.putInputProperties
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.Input
import com.telvodor.android.model.UserInput
import com.segment.analytics.Properties
import rx.schedulers.Schedulers
import com.squareup.phrase.Phrase

object InputRepository {
    fun saveInput(input: Input) {
        val db = TelvodorApplication.getDatabase()
        val tx = db.newTransaction()

        try {
            // Every run of whitespace becomes one space. For example, "a\n\n  b" becomes "a b".
            if (!TextUtils.isEmpty(input.summary)) {
                val newLine = "\\s+".toRegex()
                input.summary = input.summary?.replace(newLine, " ")
            }

            val queueItemId = input.queueItemId

            if (queueItemId != null) {
                queueItemId.toLong()
                // Any queue item id marks the input as queued before it is stored.
                input.isQueued = true
            }

            // CONFLICT_IGNORE plus the update below acts as an upsert: a new input is inserted,
            // while an existing inputId yields -1 and its row is updated in place.
            val rowId = db.insert(
                "input",
                input.contentValues,
                SQLiteDatabase.CONFLICT_IGNORE
            )

            if (rowId == -1L) {
                db.update(
                    "input",
                    input.contentValues,
                    "inputId=?",
                    input.inputId.toString()
                )
            }

            // There is no catch, so an exception propagates and the transaction ends without
            // setSuccessful, rolling back.
            tx.setSuccessful()
        } finally {
            tx.end()
        }
    }

    fun savePathwayInputs(inputs: List<Input>, pathwayId: Long) {
        val db = TelvodorApplication.getDatabase()
        val tx = db.newTransaction()

        try {
            var position = 0

            // For example, pathway 42 gives the feed type "Pathway-42".
            val feedType: String =
                "Pathway-" + pathwayId

            // Delete all entries for this pathway so we can insert the ordered list clean
            db.delete("user_input", "FeedType=?", feedType)

            for (input: Input in inputs) {
                if (!TextUtils.isEmpty(input.summary)) {
                    val newLine = "\\s+".toRegex()
                    input.summary = input.summary?.replace(newLine, " ")
                }

                val queueItemId = input.queueItemId

                if (queueItemId != null) {
                    queueItemId.toLong()
                    input.isQueued = true
                }

                val userInput = UserInput()
                val inputId = input.inputId

                // Inputs without an id get no rows, but position still advances below. For
                // example, [A, no id, B] gives orderings 0 and 2.
                if (inputId != null) {
                    userInput.inputId = inputId
                    userInput.ordering = position
                    userInput.feedType = feedType

                    // The ordering row is written before the input row, and both are in the same
                    // transaction.
                    db.insert(
                        "user_input",
                        userInput.contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )

                    val rowId = db.insert(
                        "input",
                        input.contentValues,
                        SQLiteDatabase.CONFLICT_IGNORE
                    )

                    if (rowId == -1L) {
                        db.update(
                            "input",
                            input.contentValues,
                            "inputId=?",
                            input.inputId.toString()
                        )
                    }
                }

                position++
            }

            tx.setSuccessful()
        } finally {
            tx.end()
        }
    }

    fun markInputCompleted(input: Input, completed: Boolean, location: String) {
        // Without an inputId nothing happens: no event, no local change and no request.
        val inputId = input.inputId ?: return

        val id = inputId

        val props: Properties = Properties()

        val event = if (completed) "Content Completed" else "User Item Deleted"

        // Detailed input properties are added only for completion events.
        if (completed) {
            putInputProperties(props, id)
        }

        props.put("Location", location)
        props.put("InputType", input.inputType ?: "Article")
        Tracker.sendEvent(event, props)

        // Completing an input also takes it out of the queue, locally and on the passed object.
        if (completed) {
            updateInputFlag(id, input.inputType ?: "", "isQueued", false)
            input.isQueued = false
        }

        // Local flags change before the server call, so the UI reflects the change without waiting
        // for the response.
        updateInputFlag(id, input.inputType ?: "", "isCompleted", completed)
        input.isCompleted = completed

        val client: Api.ApiService = Api.createApiService()

        if (!completed) {
            // The non-null assertion holds because inputId was checked on entry.
            client.removeFromCollection(input.inputType, input.inputId!!)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    RequestCallbacks.RESPONSE_DISCARDED,
                    RequestResultCallback.UNCOMPLETE_INPUT_ERROR
                )
        } else {
            // On success the input, now carrying the updated flags, is saved again through the
            // upsert in saveInput.
            client.addToCollection(input)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { saveInput(input) },
                    CallbackDispatcher2.CALLBACK_13
                )
        }
    }

    fun updateInputFlag(inputId: Long, inputType: String, flag: String, value: Boolean) {
        val db = TelvodorApplication.getDatabase()
        val tx = db.newTransaction()

        try {
            // Example: inputId 7, type Article, flag isCompleted, value true gives UPDATE input
            // SET isCompleted=1 WHERE inputId=7 AND inputType='Article'.
            val query = Phrase.from("UPDATE {input_table} SET {flag}={flag_value} WHERE {input_id}={input_id_value} AND {input_type}='{input_type_value}'")
            query.put("input_table", "input")
            query.put("flag", flag)
            query.put("flag_value", if (value) 1 else 0)
            query.put("input_id", "inputId")
            query.put("input_id_value", inputId.toString())
            query.put("input_type", "inputType")
            // Quotes are doubled so the value stays inside the SQL string literal
            query.put("input_type_value", inputType.replace("'", "''"))

            db.execute(query.format().toString())

            tx.setSuccessful()
        } finally {
            tx.end()
        }
    }

    /**
     * onResult reports whether the loaded page had items and whether more pages exist; onFailure
     * reports a failed load or save.
     */
    interface ListCallback {
        fun onResult(hasItems: Boolean, hasMoreItems: Boolean)
        fun onFailure()
    }
}
