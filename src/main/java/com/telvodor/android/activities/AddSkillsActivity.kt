/*
 * Shows the skill search screen. onCreate inflates the layout, wires the back arrow, sends
 * debounced edits of the search field to a shared callback, and subscribes to a database query
 * over the input and user_input tables whose results go to a dispatcher holding this activity.
 * onDestroy disposes that query subscription and closes whatever open cursor the cursor field
 * holds; this class reads that field but never assigns it.
 */
package com.telvodor.android.activities

import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.callbacks.ActionClickListener
import app.callbacks.BaseTelvodorActivity
import app.callbacks.CallbackDispatcher
import app.callbacks.CallbackDispatcher2
import app.callbacks.QueryFactory
import app.callbacks.RequestResultCallback
import app.callbacks.UrlUtils
import com.jakewharton.rxbinding.widget.RxTextView
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AddSkillsActivity : BaseTelvodorActivity() {
    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

    var cursor: Cursor? = null
    var subscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_skills)

        val toolbarBack = findViewById<View>(R.id.toolbar_back) as ImageView
        toolbarBack.setOnClickListener(ActionClickListener(this))

        // Edits are debounced by 250 ms, so a burst of typing produces one event after the user
        // pauses. That event is then handled on the io scheduler rather than the main thread.
        RxTextView.afterTextChangeEvents(findViewById<View>(R.id.search_input) as TextInputEditText).debounce(250L, TimeUnit.MILLISECONDS).observeOn(Schedulers.io()).subscribe(CallbackDispatcher2.CALLBACK_0)

        val database = TelvodorApplication.getDatabase()
        // Skill search items joined with their user input rows, in feed order
        val queryBuilder = QueryFactory.createQueryBuilder(
                "SELECT * FROM {input_table}, {userinput_table} WHERE {input_id}={userinput_id} AND {feed_type}='{feed_type_value}' ORDER BY {ordering}",
                "input_table", "input", "userinput_table", "user_input")
        queryBuilder.put("input_id", "inputId")
        queryBuilder.put("userinput_id", "RefInputId")
        queryBuilder.put("feed_type", "FeedType")
        // The feed type value and ordering column are supplied here, next to the column names put
        // into the builder above. Rows are therefore matched on FeedType 'SkillSearch' and sorted
        // by Ordering.
        val query = UrlUtils.buildQuery(queryBuilder,
                "feed_type_value", "SkillSearch",
                "ordering", "Ordering")
        val tables = listOf("input", "user_input")

        // Results are delivered on the main thread. The Disposable is kept so that onDestroy can
        // stop delivery once the activity is gone.
        subscription = database.createQuery(tables, query)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            CallbackDispatcher(this),
            RequestResultCallback.ADD_SKILLS_ERROR,
          )
    }

    override fun onDestroy() {
        super.onDestroy()
        if (subscription != null) {
            subscription!!.dispose()
        }
        // The mutable property is copied into a local so that the null check, the isClosed check
        // and close all act on the same reference.
        val currentCursor = cursor
        // A cursor that is already closed is skipped, so close is never called on it twice.
        if (currentCursor != null && !currentCursor.isClosed) {
            currentCursor.close()
        }
    }

}
