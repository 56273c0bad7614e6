/*
 * Shows one target: its name and summary, a follow button, an options menu and a vertical list of
 * sections, each section a horizontal row fed by a live database query. loadTarget works out the
 * target id from the intent, observes the matching "Detailed-Target" row, requests a fresh copy
 * from the API and logs a view event; it runs from onCreate and again from onNewIntent.
 * SectionAdapter builds SQL for each section from its resource type and the target's feed type,
 * then subscribes to the result on the main thread. Subscriptions are gathered in disposables and
 * loadDisposable, and cursors in the cursors list; onDestroy releases them.
 */
package com.telvodor.android.activities

import app.feed2.Tracker
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.Api
import com.telvodor.android.CursorAdapter
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.Target
import com.telvodor.android.model.network.TargetSection
import com.google.android.material.appbar.AppBarLayout
import com.segment.analytics.Properties
import app.callbacks.BaseTelvodorActivity
import app.callbacks.DialogActionListener
import app.callbacks.ResponseCallback
import app.callbacks.CallbackDispatcher4
import app.callbacks.TargetDetailsCallback
import app.callbacks.TargetViewAllClickListener
import app.callbacks.ToolbarTitleListener
import com.f2prateek.rx.preferences2.RxSharedPreferences
import app.dispatch.DispatchRunnable
import app.feed.BrowseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import rx.schedulers.Schedulers
import androidx.preference.PreferenceManager
import com.squareup.phrase.Phrase
import app.ui.hide
import app.ui.show
import app.viewbinding.findViewHolderView as bindView

/**
 * Screen for a single target; the target field, canRecommend and the stored menu together decide
 * which options appear and what the section queries read.
 */
class TargetsActivity : BaseTelvodorActivity() {

    /**
     * Renders the given sections in order, giving each one a holder whose inner list is filled by
     * a query chosen from the section's resource type.
     */
    inner class SectionAdapter(val sections: List<TargetSection>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The holder takes its section from sections[i] when it is built, so i must be the adapter
         * position; getItemViewType returning the position is what makes that hold.
         */
        inner class SectionViewHolder(view: View, i: Int) : RecyclerView.ViewHolder(view) {
            @JvmField
            val section: TargetSection = sections[i]

            val title: TextView        by bindView(R.id.browseSectionTitle)
            val description: TextView  by bindView(R.id.browseSectionDescription)
            val recycler: RecyclerView by bindView(R.id.browseSectionContentList)
            val viewAll: View          by bindView(R.id.browseSectionViewAll)

            fun showMoreView() = viewAll
            fun headerView() = title
            fun description() = description

            init {
                // Each section scrolls sideways, unlike the vertical outer list set up in
                // onCreate.
                recycler.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
                recycler.addItemDecoration(BrowseFragment.HorizontalSpacingDecoration())
            }

            /**
             * Kept on the holder so the next bind can close the cursor and cancel the subscription
             * before starting a new one.
             */
            var cursor    : Cursor? = null
            var sectionDisposable : Disposable? = null
            var viewHolderBinder  : CursorAdapter<RecyclerView.ViewHolder>? = null
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.browse_section, parent, false), viewType)
        }

        override fun getItemCount() = sections.size

        // Each position is its own view type, so the holder is created for that section
        override fun getItemViewType(position: Int) = position

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val holder = viewHolder as SectionViewHolder

            holder.title.hide()

            // With no name, sectionName equals resourceType, so the localized label below is used;
            // for example name null and resourceType "Tag" gives the skills string, while a name
            // such as "Top Picks" is shown as written.
            val sectionName = holder.section.name ?: holder.section.resourceType
            holder.title.text = if (holder.section.resourceType == sectionName) {
                when (sectionName) {
                    "User"     -> getString(R.string.people)
                    "Tag"      -> getString(R.string.skills)
                    "Pathway"  -> getString(R.string.pathways)
                    "LinkText" -> ""
                    "Group"    -> getString(R.string.groups)
                    else       -> getString(R.string.content)
                }

            } else {
                sectionName
            }

            holder.description.hide()
            // A null description becomes an empty string so the view never keeps text from an
            // earlier bind.
            holder.description.text = holder.section.description ?: ""

            // delete removes the old subscription from the composite without disposing it, so it
            // is disposed explicitly here to stop it delivering into this holder.
            holder.sectionDisposable?.let {
                disposables.delete(it)
                it.dispose()
            }

            // The old cursor is removed from the activity-wide list as well, so onDestroy does not
            // try to close it again.
            holder.cursor?.let {
                cursors.remove(it)
                if (!it.isClosed) {
                    it.close()
                }
            }

            // When there is no target, or it gives no feed type for this section, no query is
            // started and the View All listener is left as it was.
            target?.getSectionFeedType(holder.section)?.let { feedType ->
                val database = TelvodorApplication.getDatabase()
                // sqlEscapeString wraps the value in single quotes and doubles any quote inside
                // it, so Featured becomes 'Featured' and O'Neil becomes 'O''Neil' before it is
                // placed into the SQL.
                val feedTypeLiteral = DatabaseUtils.sqlEscapeString(feedType)
                // Each branch pairs the tables to watch with the SQL to run; the table list
                // decides which table changes make the query run again.
                val (tables, query) = when (holder.section.resourceType) {
                    "User" -> arrayListOf("user", "user_input") to Phrase.from(
                            "SELECT * FROM {user_table}, {userinput_table} WHERE {user_profile_key}={userinput_profile_key} " +
                            "AND {feed_type}={feed_type_value} ORDER BY {ordering}").apply {
                        put("user_table", "user")
                        put("userinput_table", "user_input")
                        put("user_profile_key", "UserProfileKey")
                        put("userinput_profile_key", "RefUserProfileKey")
                        put("feed_type", "FeedType")
                        put("feed_type_value", feedTypeLiteral)
                        put("ordering", "Ordering")
                    }.format().toString()

                    "Group" -> arrayListOf("groups", "user_group") to Phrase.from(
                            "SELECT * FROM {group_table}, {user_group_table} WHERE {group_id}={user_group_id} " +
                            "AND {feed_type}={feed_type_value} ORDER BY {ordering}").apply {
                        put("group_table", "groups")
                        put("user_group_table", "user_group")
                        put("group_id", "_id")
                        put("user_group_id", "GroupId")
                        put("feed_type", "FeedType")
                        put("feed_type_value", feedTypeLiteral)
                        put("ordering", "Ordering")
                    }.format().toString()

                    "LinkText" -> arrayListOf("link_text") to Phrase.from(
                            "SELECT * FROM {link_text_table}, {link_text_location_table} WHERE {link_text_id}={link_location_id} " +
                            "AND {feed_type}={feed_type_value}").apply {
                        put("link_text_table", "link_text")
                        put("link_text_location_table", "link_text_feed_location")
                        put("link_text_id", "_id")
                        put("link_location_id", "LinkTextId")
                        put("feed_type", "FeedType")
                        put("feed_type_value", feedTypeLiteral)
                    }.format().toString()

                    "FreeformText" -> arrayListOf("free_text") to Phrase.from(
                            "SELECT * FROM {free_text_table}, {free_text_location_table} WHERE {free_text_id}={free_text_location_id} " +
                            "AND {feed_type}={feed_type_value}").apply {
                        put("free_text_table", "free_text")
                        put("free_text_location_table", "free_text_feed_location")
                        put("free_text_id", "_id")
                        put("free_text_location_id", "FreeTextId")
                        put("feed_type", "FeedType")
                        put("feed_type_value", feedTypeLiteral)
                    }.format().toString()

                    "Directory", "Target" -> arrayListOf("embedded_target") to Phrase.from(
                            "SELECT * FROM {target_table} WHERE {feed_type}={feed_type_value} ORDER BY {ordering}").apply {
                        put("target_table", "embedded_target")
                        put("feed_type", "FeedType")
                        put("feed_type_value", feedTypeLiteral)
                        put("ordering", "Ordering")
                    }.format().toString()

                    else -> arrayListOf("input", "user_input") to Phrase.from(
                            "SELECT * FROM {input_table}, {userinput_table} WHERE {input_id}={userinput_id} " +
                            "AND {feed_type}={feed_type_value} ORDER BY {ordering}").apply {
                        put("input_table", "input")
                        put("userinput_table", "user_input")
                        put("input_id", "inputId")
                        put("userinput_id", "RefInputId")
                        put("feed_type", "FeedType")
                        put("feed_type_value", feedTypeLiteral)
                        put("ordering", "Ordering")
                    }.format().toString()
                }

                // Results are delivered on the main thread because the callback works with the
                // holder's views; errors are only printed, so a failed query leaves the row empty.
                val disposable = database.createQuery(tables, query)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(CallbackDispatcher4(holder, this@TargetsActivity, feedType), { error -> error.printStackTrace() })

                holder.sectionDisposable = disposable
                // Registering with the composite lets onDestroy and onBackPressed cancel it; once
                // the composite has been disposed, anything added later is disposed immediately.
                disposables.add(disposable)

                // The listener gets the same SQL and tables as the row, so View All reads exactly
                // the data the row shows.
                holder.viewAll.setOnClickListener(TargetViewAllClickListener(holder, query, tables, this@TargetsActivity))
            }
        }
    }

    /**
     * Stored by onCreateOptionsMenu; invalidateMenu does nothing until it is set.
     */
    var menu: Menu?                              = null
    @JvmField
    var target: Target?                          = null
    val disposables                              = CompositeDisposable()
    var loadDisposable: Disposable?              = null
    /**
     * Cursors owned by the activity, closed in onDestroy if still open.
     */
    val cursors: MutableList<Cursor>             = mutableListOf()
    @JvmField
    var canRecommend: Boolean                    = false

    fun loadTarget(intent: Intent?) {
        // A "targetId" extra wins over the data URI, and it is read through toString so Long, Int
        // or String extras all work: "42" becomes 42, and a URI ending in /42 also gives 42.
        // Anything unparsable ends up as 0.
        var targetId = when {
            intent?.hasExtra("targetId") == true -> intent.extras?.get("targetId")?.toString()?.toLongOrNull()
            intent != null                       -> intent.data?.lastPathSegment?.toLongOrNull()
            else                                 -> null
        } ?: 0L

        // With no usable id the target must come as a parcelable; if that is absent too, the
        // method returns before any query, API call or tracking.
        if (targetId == 0L) {
            val className = intent?.extras?.getParcelable<Target>("target") ?: return
            targetId = className.targetId
            target = className

            findViewById<TextView>(R.id.target_name).text = className.name

            // The summary holder is only shown for a non-blank Description; otherwise it keeps its
            // layout visibility.
            if (className.Description != null && className.Description!!.isNotBlank()) {
                findViewById<LinearLayout>(R.id.target_summary_holder).show()
                findViewById<TextView>(R.id.target_summary).text = className.description
            }
        }

        val database = TelvodorApplication.getDatabase()
        // For id 42 this formats to SELECT * FROM target WHERE FeedType='Detailed-Target' AND
        // TargetId=42; the quotes live in the pattern because the value is a fixed literal, and
        // the id is numeric so it needs none.
        val sql = Phrase.from("SELECT * FROM {target_table} " +
                           "WHERE {feed_type}='{feed_type_value}' AND {target_id}={target_id_value}")
                .put("target_table", "target")
                .put("feed_type", "FeedType")
                .put("feed_type_value", "Detailed-Target")
                .put("target_id", "TargetId")
                .put("target_id_value", targetId.toString())
                .format().toString()

        // Disposing first means a reload from onNewIntent does not leave the previous target's
        // observer delivering results.
        loadDisposable?.dispose()
        // Observing "target" makes the query run again whenever that table changes.
        loadDisposable = database.createQuery("target", sql)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TargetDetailsCallback(this, 1), TargetDetailsCallback(this, 2))

        // The API response is handled off the main thread, so this wrapper posts DispatchRunnable
        // back to the UI thread once loading ends.
        val onLoaded = { runOnUiThread(DispatchRunnable(this)) }
        Api.createApiService().getTarget(targetId)
                .subscribeOn(Schedulers.io())
                .subscribe(ResponseCallback(onLoaded, 16), ResponseCallback(onLoaded, 17))

        // The event is sent for every resolved id, including when onNewIntent reloads the screen.
        val properties = Properties().apply {
            put("TargetId", targetId)
        }
        Tracker.sendEvent("Plan Viewed", properties)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById call here or in loadTarget.
        setContentView(R.layout.activity_targets)
        setSupportActionBar(findViewById<Toolbar>(R.id.target_toolbar))

        setupToolbar(findViewById<Toolbar>(R.id.target_toolbar))
        findViewById<AppBarLayout>(R.id.target_app_bar).addOnOffsetChangedListener(ToolbarTitleListener(this))

        findViewById<RecyclerView>(R.id.target_sections).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.target_sections).addItemDecoration(BrowseFragment.TopSpacingDecoration())

        // The preference observable emits the stored value at once and again on every change, so
        // canRecommend is known before the menu is built.
        RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this)).getBoolean("canRecommend", false).asObservable().subscribe(TargetDetailsCallback(this, 0))

        // Called last because it writes into views found in the layout set above.
        loadTarget(intent)
    }

    public override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        // Only stores the menu without inflating it; items appear once invalidateMenu runs.
        this.menu = menu

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Rebuilds the menu from scratch each time so items removed earlier come back when their
     * conditions change.
     */
    fun invalidateMenu() {
        menu?.let {
            it.clear()

            menuInflater.inflate(R.menu.target, it)

            if (!canRecommend) {
                it.removeItem(R.id.menu_recommend)
            }

            // Edit and delete remain only when a target is loaded and isAuthor returns true; a
            // null target removes both.
            if (target.let { it?.isAuthor() != true }) {
                it.removeItem(R.id.menu_delete)
                it.removeItem(R.id.menu_edit)
            }
        }
    }

    fun updateFollowButton() {
        // Nothing changes until a target is loaded.
        target?.let { target ->
            findViewById<FrameLayout>(R.id.target_follow_button).visibility = when (target.IsFollowing) {
                null -> View.GONE
                else -> View.VISIBLE
            }

            // Only an explicit true gets the on style; false and null both get the off style with
            // the follow label.
            if (target.isFollowing == true) {
                findViewById<FrameLayout>(R.id.target_follow_button).setBackgroundResource(R.drawable.dg_toggle_on_background)
                findViewById<TextView>(R.id.target_follow_label).setTextColor(ContextCompat.getColor(this, R.color.dg_toggle_on_text_color))
                findViewById<TextView>(R.id.target_follow_label).setText(R.string.following)
                findViewById<TextView>(R.id.target_follow_label).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.complete_white_small, 0, 0, 0)

            } else {
                findViewById<FrameLayout>(R.id.target_follow_button).setBackgroundResource(R.drawable.dg_toggle_off_background)
                findViewById<TextView>(R.id.target_follow_label).setTextColor(ContextCompat.getColor(this, R.color.dg_toggle_off_text_color))
                findViewById<TextView>(R.id.target_follow_label).setText(R.string.follow)
                findViewById<TextView>(R.id.target_follow_label).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_plus_blue_small, 0, 0, 0)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 6 refreshes every section row whatever the result code; request 26 refetches the
        // target whatever the result code.
        if (requestCode == 6) findViewById<RecyclerView>(R.id.target_sections).adapter?.notifyDataSetChanged()
        if (requestCode == 26) target?.targetId?.let {
            Api.createApiService().getTarget(it)
                    .subscribeOn(Schedulers.io())
                    .subscribe(ResponseCallback(null, 16), ResponseCallback(null, 17))
        }

        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    // Request 19 is the one the edit item starts; a refetch happens only when that
                    // activity returns RESULT_OK. These refetches pass null instead of an onLoaded
                    // action.
                    19 -> target?.targetId?.let {
                        Api.createApiService().getTarget(it)
                                .subscribeOn(Schedulers.io())
                                .subscribe(ResponseCallback(null, 16), ResponseCallback(null, 17))
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Subscriptions are cancelled before the activity finishes so no callback reaches views
        // that are being torn down.
        loadDisposable?.dispose()
        disposables.dispose()

        super.onBackPressed()

        // Called after super so the exit uses the slide-out animation.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
    }

    override fun onDestroy() {
        loadDisposable?.dispose()
        disposables.dispose()
        // Only cursors still open are closed, and the list is cleared so it holds no closed
        // cursors.
        cursors.forEach { if (!it.isClosed) it.close() }
        cursors.clear()

        super.onDestroy()
    }

    /**
     * With no target loaded every item is ignored and false is returned without calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (target) {
        is Target -> {
            // Built once and shared by the recommend and report items, which both pass it as the
            // "input" extra.
            val className = Input.from(target!!)

            when (item.itemId) {
                // Deletion only happens through DialogActionListener when the confirm button is
                // pressed; cancel just closes the dialog.
                R.id.menu_delete -> AlertDialog.Builder(this)
                        .setTitle(getString(R.string.delete_target))
                        .setMessage(getString(R.string.delete_target_confirmation))
                        .setPositiveButton(getString(R.string.dialog_confirmation), DialogActionListener(target!!, this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()

                // The recommend item is ignored unless canRecommend is true, matching the rule
                // invalidateMenu uses to keep it.
                R.id.menu_recommend -> when {
                    canRecommend -> startActivityForResult(Intent(this, RecommendPeopleActivity::class.java).apply {
                        putExtra("input", className)
                    }, 2)
                }
                R.id.menu_report -> {
                    startActivityForResult(Intent(this, ReportProblemActivity::class.java).apply {
                        putExtra("input", className)
                        putExtra("source", "SkillPlan")
                    }, 4)
                }
                // Starts with request code 19, so a successful edit triggers the refetch in
                // onActivityResult.
                R.id.menu_edit -> startActivityForResult(Intent(this, TargetAuthoringActivity::class.java).apply {
                    putExtra("target", target)
                }, 19)
            }
            // Reached for every item, including those handled above, so the result returned is
            // always the one from super.
            super.onOptionsItemSelected(item)
        }

        else -> false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Reloads the screen for the new intent; loadTarget disposes the previous target observer
        // before starting a new one.
        loadTarget(intent)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
