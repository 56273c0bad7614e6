/*
 * Shows a user's pathways on a profile, optionally full screen with its own toolbar. loadPathways
 * stores the profile key and subscribes to a local query over the input and user_input tables for
 * feed type Pathways-<key>, whose results go on the main thread to a DispatchingCallback. It then
 * calls fetchPathways, which requests the pathways from the API on IO threads and gives the
 * response to a FeedListFragment along with whether the profile is the current user's. onResume
 * fetches again, and onDestroyView disposes the query and closes the cursor.
 */
package app.feed

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callbacks.ActionClickListener
import app.callbacks.CallbackDispatcher3
import app.callbacks.DispatchingCallback
import app.callbacks.QueryFactory
import app.callbacks.RequestCallbacks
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
import java.util.Arrays

class ProfilePathwaysFragment : Fragment() {
    companion object {
        const val NONE = 0
    }

    /**
     * Whether the fragment is shown full screen with its own toolbar.
     */
    var fullScreen = false

    /**
     * Kept so that a second loadPathways call and onDestroyView can dispose the running database
     * query.
     */
    var subscription: Disposable? = null
    @JvmField
    var cursor: Cursor? = null

    var userProfileKey: Long? = null

    /**
     * Set by loadPathways and read by fetchPathways; it stays false until a current user is found.
     */
    var isCurrentUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays false when there are no arguments or no "fullScreen" key.
        fullScreen = arguments?.getBoolean("fullScreen") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.telvodor.android.R.layout.fragment_profile_pathways, container, false)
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

        // Refetches on every resume, but does nothing until loadPathways has set userProfileKey.
        fetchPathways()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only in full screen is the toolbar shown, its done button hidden, the title set to the
        // pathways string and the back button wired up.
        if (fullScreen) {
            show(this.view?.findViewById(com.telvodor.android.R.id.toolbar))
            hide(this.view?.findViewById(com.telvodor.android.R.id.toolbar_done))

            (this.view?.findViewById<View>(com.telvodor.android.R.id.toolbar_title) as TextView?)?.text =
                getString(com.telvodor.android.R.string.pathways)
            (this.view?.findViewById<View>(com.telvodor.android.R.id.toolbar_back) as ImageView)
                .setOnClickListener(ActionClickListener(this))
        }

        Tracker.trackLocation(AnalyticsEvent.ProfilePathwaysViewed, "Profile")
    }

    fun loadPathways(userProfileKey: Long) {
        this.userProfileKey = userProfileKey

        // With no current user this returns after storing the key, so neither the query nor the
        // first fetch runs, though a later onResume still fetches with isCurrentUser unchanged.
        val currentUserKey = TelvodorApplication.getCurrentUser()?.userProfileKey ?: return

        isCurrentUser = currentUserKey == userProfileKey

        this@ProfilePathwaysFragment.userProfileKey?.let { userKey ->
            val feedType = "Pathways-$userKey"

            val database = TelvodorApplication.getDatabase()

            // The brace names in the template are paired with values here and in the put and
            // buildQuery calls; for key 42 the feed_type_value is Pathways-42.
            val queryBuilder = QueryFactory.createQueryBuilder(
                "SELECT * FROM {input_table}, {userinput_table} WHERE {input_id}={userinput_id} AND {feed_type}='{feed_type_value}' ORDER BY {ordering}",
                "input_table", "input",
                "userinput_table", "user_input"
            )
            queryBuilder.put("input_id", "inputId")
            queryBuilder.put("userinput_id", "RefInputId")
            queryBuilder.put("feed_type", "FeedType")

            val query = UrlUtils.buildQuery(
                queryBuilder,
                "feed_type_value", feedType,
                "ordering", "Ordering"
            )

            // Disposing the earlier query first keeps repeated calls from leaving two
            // subscriptions delivering to this fragment.
            subscription?.dispose()
            // Both table names are passed to createQuery; results are delivered on the main
            // thread, and errors go to RequestCallbacks.TAG_CLOUD_RENDER_FAILED.
            subscription = database.createQuery(
                Arrays.asList("input", "user_input"),
                query
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(DispatchingCallback(
                    this@ProfilePathwaysFragment,
                    feedType
                ), RequestCallbacks.TAG_CLOUD_RENDER_FAILED, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }

        fetchPathways()
    }

    fun fetchPathways() {
        userProfileKey?.let { userKey ->
            val currentUser = isCurrentUser
            val apiService = Api.createApiService()

            // The response is observed on an IO thread by a FeedListFragment built from the key,
            // the current-user flag and 0; errors go to
            // CallbackDispatcher3.pathwaySaveErrorHandler.
            apiService.getUserPathways(userKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(FeedListFragment(
                    userKey,
                    currentUser,
                    0
                ), CallbackDispatcher3.pathwaySaveErrorHandler)
        }
    }
}
