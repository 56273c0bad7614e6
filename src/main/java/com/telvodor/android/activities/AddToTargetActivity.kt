/*
 * Lets the user pick one of their targets for an Input passed in the "input" extra. onCreate sets
 * up the toolbar and returns early without that extra. Otherwise it subscribes to a query of the
 * target table filtered on the "Authored-Target" feed, handing rows, the input and the
 * fromShareSheet flag to an AsyncResultCallback, and then calls TargetRepository.fetchTargets.
 * TargetAdapter builds a Target from each cursor row, shows its name and attaches a listener
 * carrying the target and the holder; the holder carries the input, activity and flag. The back
 * press disposes the query before the screen slides out.
 */
package com.telvodor.android.activities

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.AsyncResultCallback
import app.callbacks.BaseTelvodorActivity
import app.callbacks.ClickActionListener
import app.callbacks.QueryFactory
import app.callbacks.RequestCallbacks
import app.callbacks.UrlUtils
import app.feed2.TargetRepository
import com.telvodor.android.CursorAdapter
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.Target
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class AddToTargetActivity : BaseTelvodorActivity() {
    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

    var subscription: Disposable? = null

    override fun onBackPressed() {
        // The query is disposed before leaving so that rows stop reaching the callback. The
        // animation is set after super so that it replaces the default exit transition.
        if (subscription != null) {
            subscription!!.dispose()
        }
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_to_target)
        setSupportActionBar(findViewById<View>(R.id.add_to_target_toolbar) as Toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.add_to_target))
        }

        setUpToolbar(findViewById<View>(R.id.add_to_target_toolbar) as Toolbar)

        var input: Input? = null
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                input = extras.getParcelable("input")
            }
        }
        // Without an input, nothing is queried or fetched and the list stays empty.
        if (input == null) {
            return
        }
        // The flag is false when the extra is absent. It is passed on to the callback and, through
        // the adapter, to every view holder.
        val fromShareSheet = intent.getBooleanExtra("fromShareSheet", false)

        val database = TelvodorApplication.getDatabase()
        // Targets authored by the user, in feed order
        val queryBuilder = QueryFactory.createQueryBuilder(
                "SELECT * FROM {target_table} WHERE {feed_type}='{feed_type_value}' ORDER BY {ordering}",
                "target_table",
                "target",
                "feed_type",
                "FeedType")
        val query = UrlUtils.buildQuery(queryBuilder,
                "feed_type_value", "Authored-Target",
                "ordering", "Ordering")
        // The query reads only one table, so a single table name is passed instead of a list.
        val tables = "target"
        // Rows arrive on the main thread. Read failures go to READ_TARGETS_FAILED.
        subscription = database.createQuery(tables, query)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            AsyncResultCallback(
              this,
              input,
              fromShareSheet,
            ),
            RequestCallbacks.READ_TARGETS_FAILED,
          )

        // Called after the local query has been subscribed.
        TargetRepository.fetchTargets()
    }

    /**
     * Binds target rows from a cursor, with stable ids turned on in init. The input, activity and
     * share-sheet flag are handed unchanged to each view holder it creates.
     */
    class TargetAdapter(cursor: Cursor, val input: Input, val activity: AddToTargetActivity, val fromShareSheet: Boolean) : CursorAdapter<RecyclerView.ViewHolder>(cursor) {
        init {
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return TargetViewHolder(inflater.inflate(R.layout.target_header, parent, false), input, activity, fromShareSheet)
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder?, cursor: Cursor) {
            val targetHolder = holder as TargetViewHolder?
            if (targetHolder != null) {
                // A row that yields no target leaves the reused holder's text and listener as they
                // were.
                val target = Target.buildFromCursor(cursor)
                if (target != null) {
                    targetHolder.nameView.text = target.name
                    // The listener gets both the target for this row and the holder, which carries
                    // the input, activity and flag.
                    targetHolder.touchArea.setOnClickListener(ClickActionListener(target, targetHolder))
                }
            }
        }

        class TargetViewHolder(itemView: View, val input: Input, val activity: AddToTargetActivity, val fromShareSheet: Boolean) : RecyclerView.ViewHolder(itemView) {
            val touchArea: View
            val nameView: TextView

            init {
                // The touch area is cast to FrameLayout, so the layout's view with this id must be
                // a FrameLayout or creating the holder throws.
                touchArea = itemView.findViewById<View>(R.id.target_touch_area) as FrameLayout
                nameView = itemView.findViewById<View>(R.id.target_name) as TextView
            }
        }
    }

}
