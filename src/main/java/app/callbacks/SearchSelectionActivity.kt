package app.callbacks

import com.jakewharton.rxbinding.widget.RxTextView
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.R
import com.telvodor.android.model.Selectable
import app.browse.adapters.PersonSelectionAdapter
import app.ui.hide
import app.ui.show
import java.util.concurrent.TimeUnit

/**
 * Base class for a search screen from which the user selects items.
 */
abstract class SearchSelectionActivity : BaseTelvodorActivity() {
    var searchSubscription: Subscription? = null

    var searchResults: ArrayList<Selectable> = ArrayList()
    var selectedItems: ArrayList<Selectable> = ArrayList()

    /**
     * Starts a search for the given term and returns its subscription.
     */
    abstract fun startSearch(term: String): Subscription

    /**
     * Cancels an active search, if there's any running.
     */
    abstract fun cancelSearch()

    /**
     * Updates the list with the results for the given term, keeping the items the user
     * has selected and leaving them out of the new search results.
     */
    fun updateResults(term: String, data: List<List<Selectable>>) {
        // Remove the old selections.
        // Add from the current search.
        // Combine with the search results.
        selectedItems.removeAll(selectedItems.filter { !it.isSelected })
        // This must run before searchResults is cleared below, or items checked in the previous
        // results would be lost.
        selectedItems.addAll(searchResults.filter { it.isSelected })

        // Now create a new list from the search results, removing anything that was
        // selected from the previous results (newly selected or otherwise).
        searchResults.clear()
        // An empty term drops all data, so only selected items remain.
        if (term.isNotEmpty()) {
            for (results in data) {
                searchResults.addAll(results)
            }
        }
        // Selected items are listed apart, so they never appear twice. Example: results [A, B, C]
        // with B checked, and a new search returning [B, E], leaves selected [B] and results [E],
        // which is announced as "2 results".
        searchResults.removeAll(selectedItems)
        val totalCount = selectedItems.size + searchResults.size
        // Nothing is announced when both lists are empty.
        if (totalCount > 0) {
            val message = totalCount.toString() + " results"
            findViewById<RecyclerView>(R.id.search_selection_list).announceForAccessibility(message)
        }
        findViewById<RecyclerView>(R.id.search_selection_list).adapter?.notifyDataSetChanged()
        hide(findViewById<ProgressBar>(R.id.search_progress))
        show(findViewById<ImageView>(R.id.search_image))
    }

    override fun onBackPressed() {
        // Ensure cancel results.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_selection_dialog)

        // Restore the results, if available.
        if (savedInstanceState != null) {
            // Restored before the adapter is built, because the adapter is given these list
            // instances. updateResults changes them in place and never reassigns them.
            searchResults = savedInstanceState.getParcelableArrayList("search") ?: ArrayList()
            selectedItems = savedInstanceState.getParcelableArrayList("selected") ?: ArrayList()
        }

        // Set up the results list.
        findViewById<RecyclerView>(R.id.search_selection_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.search_selection_list).adapter = PersonSelectionAdapter(searchResults, selectedItems)

        searchSubscription = RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.search_term))
                .debounce(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SearchObserver(this))

        findViewById<TextView>(R.id.search_selection_cancel).setOnClickListener {
            finish()
        }
        // Continue hands the selection on through the subclass (RecommendPeopleActivity opens the message step).
        findViewById<FrameLayout>(R.id.continue_container).setOnClickListener {
            cancelSearch()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        searchSubscription?.unsubscribe()
    }

    // On rotation or if the activity closes, save the results.
    public override fun onSaveInstanceState(outState: Bundle) {
        // The keys must match the ones read in onCreate.
        outState.putParcelableArrayList("search", searchResults)
        outState.putParcelableArrayList("selected", selectedItems)
        super.onSaveInstanceState(outState)
    }
}
