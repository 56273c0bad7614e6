/*
 * Shows a user's targets on a profile, optionally full screen with its own toolbar. loadTargets
 * stores the profile key and the showHidden flag, then subscribes to a local query of the target
 * table for feed type UserTargets-<key>, whose results go on the main thread to a
 * CallbackDispatcher. It then calls fetchTargets, which asks the API for the user's targets and
 * gives the response to a FeedListFragment. onResume fetches again, onDestroyView disposes the
 * query and closes the cursor, and ItemSpacingDecoration supplies spacing for list items.
 */
package app.feed

import android.database.Cursor
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener
import app.callbacks.CallbackDispatcher
import app.callbacks.CallbackDispatcher3
import app.callbacks.QueryFactory
import app.callbacks.RequestResultCallback
import app.callbacks.UrlUtils
import app.feed2.FeedListFragment
import app.feed2.Tracker
import io.reactivex.internal.functions.Functions
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import app.ui.hide
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.services.AnalyticsEvent

class ProfileTargetsFragment : Fragment() {
    companion object {
        const val NONE = 0
    }

    /**
     * Whether the fragment is shown full screen with its own toolbar.
     */
    var fullScreen = false

    /**
     * Kept so that a second loadTargets call and onDestroyView can dispose the running database
     * query.
     */
    var subscription: Disposable? = null
    var cursor: Cursor? = null
    /**
     * Another name for cursor, since both read and write the same field, so onDestroyView also
     * closes a cursor set through this property.
     */
    var targetsCursor: Cursor?
        get() = cursor
        set(value) { cursor = value }

    var userProfileKey: Long? = null

    /**
     * Stored by loadTargets and passed on by fetchTargets, so later fetches from onResume use the
     * most recent value.
     */
    var showHidden = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullScreen = arguments?.getBoolean("fullScreen") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.telvodor.android.R.layout.fragment_profile_targets, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.dispose()
        cursor?.let {
            if (!it.isClosed) {
                it.close()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Refetches on every resume, but does nothing until loadTargets has set userProfileKey.
        fetchTargets()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only in full screen is the toolbar shown, its done button hidden, the title set to the
        // plans string and the back button wired up.
        if (fullScreen) {
            show(this.view?.findViewById(com.telvodor.android.R.id.toolbar))
            hide(this.view?.findViewById(com.telvodor.android.R.id.toolbar_done))

            (this.view?.findViewById<View>(com.telvodor.android.R.id.toolbar_title) as TextView?)?.text =
                getString(com.telvodor.android.R.string.plans)
            (this.view?.findViewById<View>(com.telvodor.android.R.id.toolbar_back) as ImageView)
                .setOnClickListener(ActionClickListener(this))
        }

        Tracker.trackLocation(AnalyticsEvent.ProfilePlansViewed, "Profile")
    }

    fun loadTargets(userProfileKey: Long, showHidden: Boolean) {
        this.userProfileKey = userProfileKey

        this.showHidden = showHidden

        // userProfileKey was set to a non-null value just above, so this block always runs; let
        // only provides a non-null local.
        this@ProfileTargetsFragment.userProfileKey?.let { userKey ->
            val feedType = "UserTargets-$userKey"

            val database = TelvodorApplication.getDatabase()

            val tables = listOf("target")

            // For key 7 the feed_type_value is UserTargets-7, and rows are ordered by the Ordering
            // column.
            val query = UrlUtils.buildQuery(
                QueryFactory.createQueryBuilder(
                    "SELECT * FROM {target_table} WHERE {feed_type}='{feed_type_value}' ORDER BY {ordering}",
                    "target_table", "target",
                    "feed_type", "FeedType"
                ),
                "feed_type_value", feedType,
                "ordering", "Ordering"
            )

            // Disposing the earlier query first keeps repeated calls from leaving two
            // subscriptions delivering to this fragment.
            subscription?.dispose()
            // Results are delivered on the main thread to a CallbackDispatcher; errors go to
            // RequestResultCallback.PROFILE_TARGETS_ERROR.
            subscription = database.createQuery(
                tables,
                query
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    CallbackDispatcher(this),
                    RequestResultCallback.PROFILE_TARGETS_ERROR,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        }

        fetchTargets()
    }

    fun fetchTargets() {
        userProfileKey?.let { userKey ->
            val hidden = showHidden
            val apiService = Api.createApiService()

            // The response is observed on an IO thread by a FeedListFragment built from the key,
            // showHidden and 1; errors go to CallbackDispatcher3.targetRefreshErrorHandler.
            apiService.getUserTargets(userKey, 100)
                .observeOn(Schedulers.io())
                .subscribe(FeedListFragment(
                    userKey,
                    hidden,
                    1
                ), CallbackDispatcher3.targetRefreshErrorHandler)
        }
    }

    /**
     * Gives every item browse_row_side_margin on the left and right and input_spacing_vertical on
     * top, tripled for the item at position 0; with an 8 px spacing the first item gets 24 px and
     * the others 8 px. The bottom offset is not set.
     */
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildLayoutPosition(view)

                outRect.left = parent.resources
                    .getDimensionPixelSize(com.telvodor.android.R.dimen.browse_row_side_margin)
                outRect.right = parent.resources
                    .getDimensionPixelSize(com.telvodor.android.R.dimen.browse_row_side_margin)
                outRect.top = parent.resources
                    .getDimensionPixelSize(com.telvodor.android.R.dimen.input_spacing_vertical) * if (position == 0) {
                    3
                } else {
                    1
                }
            }
        }
}
