/*
 * Shows a full-screen grid of feed resources, set up entirely by arguments: either a custom SQL
 * query over the given tables or the standard feed query for resourceType. The query is subscribed
 * in onStart and disposed in onStop, with results and errors delivered on the main thread to
 * SearchResultsConsumer; onDestroyView also closes the cursor. onViewCreated sets the column
 * count, spacing and toolbar, and a successful report result shows a confirmation snackbar.
 */
package app.feed

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.viewbinding.findFragmentView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browse.adapters.GridSpacingItemDecoration
import app.callbacks.ActionClickListener
import app.ui.FeedQueryBuilder
import app.ui.UiHelper
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R

class ResourceListFragment : androidx.fragment.app.Fragment() {
    companion object {
    }

    /**
     * A missing argument falls back to an empty string, or to an empty list for queryTables, so
     * these values are never null; only title can be null.
     */
    val resourceType: String by lazy { arguments?.getString("resourceType") ?: "" }
    val resourcePrefix: String by lazy { arguments?.getString("resourcePrefix") ?: "" }
    val searchTerms: String by lazy { arguments?.getString("searchTerms") ?: "" }
    private val customQuery: String by lazy { arguments?.getString("customQuery") ?: "" }
    private val queryTables: ArrayList<String> by lazy {
        arguments?.getStringArrayList("queryTables") ?: ArrayList<String>()
    }
    private val title: String? by lazy { arguments?.getString("title") }
    /**
     * Holds the current subscription; it is replaced in onStart and disposed in onStop and
     * onDestroyView.
     */
    private var query: Disposable? = null
    @JvmField
    var cursor: Cursor? = null
    /**
     * Set in onCreateView to the parent container's id, or 0 if there is none; reading it before
     * then throws.
     */
    var fragmentContainerId: Int by kotlin.properties.Delegates.notNull()

    val toolbar: Toolbar by findFragmentView(R.id.toolbar)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 4 with RESULT_OK shows the reported snackbar; any other result is
        // ignored.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            UiHelper.showIconSnackbar(
                R.string.reported,
                R.drawable.complete_white_small,
                R.color.blue,
                view?.findViewById<View>(R.id.contentList)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_view_all, container, false)
        fragmentContainerId = container?.id ?: 0
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        query?.dispose()
        // The cursor is closed only if still open, so one already closed elsewhere is left alone.
        cursor?.let {
            if (!it.isClosed) {
                it.close()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // An empty customQuery selects the standard feed query, so the custom path needs both the
        // customQuery and queryTables arguments.
        val query = if (customQuery != "") {
            TelvodorApplication.getDatabase().createQuery(queryTables, customQuery)
        } else {
            FeedQueryBuilder.buildFeedQuery(resourceType, true)
        }
        // Disposing the previous subscription first keeps at most one query active when onStart
        // runs again.
        this.query?.dispose()
        this.query = query
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SearchResultsConsumer(this, 0), SearchResultsConsumer(this, 1))
    }

    override fun onStop() {
        super.onStop()
        query?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Target, Group and Opportunity resources use one column; every other type, including an
        // empty one, uses two.
        val numColumns = when (resourceType) {
            "Target", "Group", "Opportunity" -> 1
            else -> 2
        }
        this.view!!.findViewById<RecyclerView>(R.id.contentList).layoutManager =
            GridLayoutManager(activity, numColumns)
        this.view!!.findViewById<RecyclerView>(R.id.contentList)
            .addItemDecoration(GridSpacingItemDecoration(numColumns))
        context?.let { context ->
            toolbar.title = title ?: FeedQueryBuilder.getResourceTitle(context, resourceType)
            toolbar.navigationIcon =
                ContextCompat.getDrawable(context, R.drawable.ic_arrow_left_shuttle_gray)
        }
        toolbar.setNavigationOnClickListener(ActionClickListener(this))
    }
}
