/*
 * Base for pathway screens that reads the canComment flag from the default shared preferences.
 * Whenever a started activity returns, it rebuilds the pathway adapter's live subscription to a
 * database query that joins input rows with user_input rows for this pathway. The old subscription
 * is disposed before the new one is made, and the current one is disposed when the activity is
 * destroyed.
 */
package app.callbacks

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceManager
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.Pathway
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.squareup.phrase.Phrase
import io.reactivex.android.schedulers.AndroidSchedulers

abstract class BasePathwayActivity : BaseTelvodorActivity() {
    @JvmField var pathwayAdapter: AbstractPathwayAdapter? = null

    var pathway: Pathway? = null
    var prefs: SharedPreferences? = null
    var canComment: Preference<Boolean>? = null

    abstract fun reloadContent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val configManager = RxSharedPreferences.create(preferences)
        prefs = preferences
        canComment = configManager.getBoolean("canComment", false)
    }

    /**
     * Neither requestCode nor resultCode is checked, so any returning activity reloads the pathway
     * inputs; nothing happens while pathwayAdapter is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val adapter = pathwayAdapter
        if (adapter != null) {
            // Disposing first stops the previous query from pushing rows into the same adapter
            // alongside the new one.
            adapter.disposeSubscription()
            val pathwayId = adapter.pathwayId
            val db = TelvodorApplication.getDatabase()
            // Rows are matched on a FeedType of "Pathway-" plus the id; for example, pathwayId 42
            // gives 'Pathway-42', ordered by the Ordering column.
            val sql = "Pathway-$pathwayId"
            val query = Phrase.from("SELECT * FROM {input_table}, {userinput_table} WHERE {input_id}={userinput_id} AND {feed_type}='{feed_type_value}' ORDER BY {ordering}")
                .put("input_table", "input")
                .put("userinput_table", "user_input")
                .put("input_id", "inputId")
                .put("userinput_id", "RefInputId")
                .put("feed_type", "FeedType")
                .put("feed_type_value", sql)
                .put("ordering", "Ordering")
                .format()
                .toString()
            // The query is tied to the "input" table; its results are delivered on the main thread
            // to CallbackDispatcher, and errors go to viewUpdateErrorHandler.
            adapter.disposable = db.createQuery("input", query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CallbackDispatcher(adapter), CallbackDispatcher3.viewUpdateErrorHandler)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pathwayAdapter?.disposeSubscription()
    }
}
