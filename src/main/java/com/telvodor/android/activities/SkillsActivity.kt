/*
 * Backs the skills screen with a live local database query and an API refresh. onCreate builds the
 * SQL and subscribes to a query that re-runs when the input or user_input tables change. Each
 * result is delivered on the main thread to CallbackDispatcher. Every onResume calls loadSkills,
 * which fetches skills over the network and passes them to CallbackDispatcher3.focusSkillsSaver.
 * onDestroy disposes the database subscription and closes cursor if it is still open.
 */
package com.telvodor.android.activities

import android.database.Cursor
import android.os.Bundle
import android.widget.ImageView
import app.callbacks.BaseTelvodorActivity
import app.callbacks.CallbackDispatcher
import app.callbacks.CallbackDispatcher3
import app.callbacks.QueryFactory
import app.callbacks.RequestCallbacks
import app.callbacks.SkillsNavigationListener
import app.callbacks.UrlUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import io.reactivex.disposables.Disposable
import rx.schedulers.Schedulers
import storage.Database

class SkillsActivity : BaseTelvodorActivity() {
    /**
     * Only read in onDestroy here, where it is closed if it is non-null and not already closed.
     */
    var cursor: Cursor? = null
    var subscription: Disposable? = null

    // Requests the skills from the API; results are handled by the callbacks.
    fun loadSkills() {
        val apiService = Api.createApiService()

        val observable = apiService.skills
        // The !! throws NullPointerException if the service has no skills observable. subscribeOn
        // runs the request on the io scheduler.
        val observableOn = observable!!.subscribeOn(Schedulers.io())

        // observeOn also uses io, so both the success and failure callbacks run off the main
        // thread.
        observableOn.observeOn(Schedulers.io())
            .subscribe(CallbackDispatcher3.focusSkillsSaver, RequestCallbacks.FOCUS_SKILLS_FAILED)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_skills)

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(SkillsNavigationListener(this, 0))
        findViewById<ImageView>(R.id.add_skills_button).setOnClickListener(SkillsNavigationListener(this, 1))

        val db = TelvodorApplication.getDatabase()

        // Braced names in the template are keys. The trailing arguments here, the put calls and
        // buildQuery below supply a value for each key.
        val qb = QueryFactory.createQueryBuilder("SELECT * FROM {input_table}, {userinput_table} WHERE {input_id}={userinput_id} AND {feed_type}='{feed_type_value}' ORDER BY {ordering}", "input_table", "input", "userinput_table", "user_input")
        qb.put("input_id", "inputId")
        qb.put("userinput_id", "RefInputId")
        qb.put("feed_type", "FeedType")

        val query = UrlUtils.buildQuery(qb, "feed_type_value", "Skills", "ordering", "Ordering")

        // Tables whose changes re-run the query
        val tableDeps = listOf("input", "user_input")

        val buildQuery = db.createQuery(tableDeps, query)
        // Switches delivery so CallbackDispatcher and skillsErrorHandler run on the main thread.
        val observable = buildQuery.observeOn(AndroidSchedulers.mainThread())

        val consumers3 = CallbackDispatcher<storage.Database.Query>(this)
        val errorConsumers3 = CallbackDispatcher3.skillsErrorHandler


        // Kept so that onDestroy can dispose it and stop re-running the query after the activity
        // is gone.
        subscription = observable.subscribe(consumers3, errorConsumers3)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (subscription != null) {
            subscription!!.dispose()
        }
        val localCursor = cursor
        if (localCursor != null && !localCursor.isClosed) {
            localCursor.close()
        }
    }

    override fun onResume() {
        super.onResume()
        loadSkills()
    }
}
