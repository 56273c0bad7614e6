/*
 * Lets the user pick one of their authored pathways for an Input passed in the "input" extra.
 * onCreate needs both a signed-in user with a profile key and that extra, or it returns and leaves
 * the list empty. It then subscribes to a local query of the user's own pathway feed, handing rows
 * to a DispatchingCallback, and separately requests the pathways from the API on the io scheduler,
 * writing them through a FeedWriter. PathwayAdapter turns each cursor row into an Input and shows
 * its title. When a launched screen comes back OK with request code 12, this screen also closes
 * with RESULT_OK.
 */
package com.telvodor.android.activities

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener
import app.callbacks.BaseTelvodorActivity
import app.callbacks.DispatchingCallback
import app.callbacks.CallbackDispatcher3
import app.callbacks.QueryFactory
import app.callbacks.RequestCallbacks
import app.callbacks.UrlUtils
import app.feed2.FeedWriter
import com.telvodor.android.Api
import com.telvodor.android.CursorAdapter
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import rx.schedulers.Schedulers
import java.util.Arrays

class AddToPathwayActivity : BaseTelvodorActivity() {
    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

    var subscription: Disposable? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK paired with request code 12 is acted on. This activity passes RESULT_OK
        // back to its own caller and finishes. Any other code or result gets only the base class
        // handling.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                12 -> run {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        // The query subscription is disposed before leaving so that no more rows reach the
        // callback. The slide-out animation is set after super so that it replaces the default
        // exit transition.
        if (subscription != null) {
            subscription!!.dispose()
        }
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.simple_list)
        setSupportActionBar(findViewById<View>(R.id.simple_list_toolbar) as Toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.add_to_pathway))
        }

        setUpToolbar(findViewById<View>(R.id.simple_list_toolbar) as Toolbar)

        val currentUser = TelvodorApplication.getCurrentUser()
        // Without a signed-in user or a profile key, the method returns here, and neither the
        // query nor the network request is made.
        val userProfileId = currentUser?.userProfileKey ?: return

        var input: Input? = null
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                input = extras.getParcelable("input")
            }
        }
        // Without an input to add, nothing is queried or fetched and the list stays empty.
        if (input == null) {
            return
        }

        val database = TelvodorApplication.getDatabase()
        // The feed type is specific to each user. For example, a profile key of 42 gives
        // "AuthoredPathways-42", so only that user's pathways match the query.
        val feedType = "AuthoredPathways-" + userProfileId
        // Pathways authored by the user, joined with their user input rows, in feed order
        val queryBuilder = QueryFactory.createQueryBuilder(
                "SELECT * FROM {input_table}, {userinput_table} WHERE {input_id}={userinput_id} AND {feed_type}='{feed_type_value}' ORDER BY {ordering}",
                "input_table", "input", "userinput_table", "user_input")
        queryBuilder.put("input_id", "inputId")
        queryBuilder.put("userinput_id", "RefInputId")
        queryBuilder.put("feed_type", "FeedType")
        val query = UrlUtils.buildQuery(queryBuilder,
                "feed_type_value", feedType,
                "ordering", "Ordering")
        val tables = Arrays.asList("input", "user_input")

        // Each emission arrives on the main thread. The DispatchingCallback gets this activity and
        // the input along with it, and read errors go to pathwaysReadErrorHandler.
        subscription = database.createQuery(tables, query)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            DispatchingCallback(
              this,
              input
            ),
            CallbackDispatcher3.pathwaysReadErrorHandler,
          )

        val api = Api.createApiService()
        // The network call is both subscribed and observed on io. The response goes to a
        // FeedWriter built from the profile id and 1, and failures go to AUTHORED_PATHWAYS_FAILED.
        // This subscription is not stored, so onBackPressed does not cancel it.
        api.getUserPathways(userProfileId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(FeedWriter(userProfileId,
          1), RequestCallbacks.AUTHORED_PATHWAYS_FAILED)
    }

    /**
     * Binds pathway rows from a cursor. Stable ids are turned on in init, so each row's item id
     * must stay unique and unchanged while the cursor is in use.
     */
    class PathwayAdapter(cursor: Cursor, val input: Input, val activity: AddToPathwayActivity) : CursorAdapter<RecyclerView.ViewHolder>(cursor) {
        init {
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return PathwayViewHolder(inflater.inflate(R.layout.simple_list_item, parent, false), input, activity)
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder?, cursor: Cursor) {
            // boundInput is assigned before the null check, so it becomes null for a row that
            // yields no pathway. Only a pathway that was built updates the name and the click
            // listener.
            val pathwayHolder = holder as PathwayViewHolder?
            if (pathwayHolder != null) {
                val pathway = Input.buildFromCursor(cursor)
                pathwayHolder.boundInput = pathway
                if (pathway != null) {
                    pathwayHolder.nameView.text = pathway.title
                    // The listener is given the holder, which carries the input, the activity and
                    // the pathway last bound.
                    pathwayHolder.touchArea.setOnClickListener(ActionClickListener(pathwayHolder))
                }
            }
        }

        /**
         * Holds one row's views plus the input and activity the click handling needs. boundInput
         * records the pathway from the most recent bind.
         */
        class PathwayViewHolder(itemView: View, val input: Input, val activity: AddToPathwayActivity) : RecyclerView.ViewHolder(itemView) {
            companion object {
                @JvmField
                val DEFAULT_VALUE = 0
            }

            val touchArea: View
            val nameView: TextView
            var boundInput: Input? = null

            init {
                // The touch area is cast to FrameLayout, so the layout's view with this id must be
                // a FrameLayout or inflation of the holder throws.
                touchArea = itemView.findViewById<View>(R.id.simple_list_item_touch_area) as FrameLayout
                nameView = itemView.findViewById<View>(R.id.simple_list_item_name) as TextView
            }
        }
    }

}
