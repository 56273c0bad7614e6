/*
 * Shows one pathway: its name, summary, follow state, progress text, a two-column collection grid
 * and a navigation list, plus an options menu shaped by authorship, saved state, stored flags and
 * org membership. handleIntent finds a pathway id in the intent and calls loadPathway, which
 * fetches the pathway on an IO thread and posts the result back to the UI thread. The progress,
 * menu and follow-button code all read the pathway property and return early while it is null.
 * updateMenu needs both optionsMenu and pathwayInput, so it does nothing until both exist;
 * onCreateOptionsMenu runs it again for a pathway that loaded first.
 */
package com.telvodor.android.activities

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.Pathway
import com.telvodor.android.model.User
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.segment.analytics.Properties
import com.squareup.phrase.Phrase
import app.browse.adapters.GridSpacingItemDecoration
import app.dispatch.DispatchRunnable
import app.callbacks.BasePathwayActivity
import app.callbacks.AbstractPathwayAdapter.AbstractPathwayHolder
import app.callbacks.CallbackDispatcher
import app.callbacks.DeletePathwayClickListener
import app.callbacks.PathwayAdapter
import app.callbacks.PathwayAdapter.PathwayHeaderHolder
import app.callbacks.CallbackDispatcher4
import app.callbacks.ToolbarTitleListener
import actions.ActionRunnable
import rx.schedulers.Schedulers
import app.feed2.Tracker
import app.ui.InputActions
import app.ui.decodeInputId

/**
 * Opened either by pathway id, via extra or link, or by a parcelled Input. Only the Input route
 * sets pathwayInput at once; the others set it, for the options menu, from the loaded pathway.
 */
class PathwaysActivity : BasePathwayActivity() {
    /**
     * Kept from onCreateOptionsMenu so updateMenu can rebuild the menu later; null until the
     * system first creates the menu.
     */
    private var optionsMenu: Menu? = null
    /**
     * Also the object handed to toggleQueued and to the add-to-target, recommend, report and share
     * screens.
     */
    private var pathwayInput: Input? = null
    /**
     * Read once, when the activity is built; a null current user counts as not in an org, and
     * later changes to the user are not seen.
     */
    private val isUserInOrg: Boolean = run {
        val user: User? = TelvodorApplication.getCurrentUser()
        user?.isInOrg ?: false
    }

    companion object {
        /**
         * Zero means no id: handleIntent falls back to the parcelled Input when the resolved id
         * equals it.
         */
        const val DEFAULT_VALUE = 0

        /**
         * Hides the loading spinner that onCreate shows and reveals the summary border.
         */
        @JvmStatic
        fun showSummary(activity: PathwaysActivity) {
            (activity.findViewById(R.id.pathway_loading) as ProgressBar).visibility = View.GONE
            activity.findViewById<View>(R.id.pathway_summary_border).visibility = View.VISIBLE
        }

        /**
         * Restyles the follow button to its on or off look from pathway.isEnrolled(), then
         * refreshes the header progress and the progress text of each navigation header; does
         * nothing before a pathway is loaded.
         */
        @JvmStatic
        fun updateEnrollButton(activity: PathwaysActivity) {
            val pathway: Pathway = activity.pathway ?: return

            if (pathway.isEnrolled()) {
                (activity.findViewById(R.id.pathway_enroll_button) as FrameLayout).setBackgroundResource(R.drawable.dg_toggle_on_background)
                (activity.findViewById(R.id.pathway_enroll_button_text) as TextView).setTextColor(
                    activity.resources.getColorStateList(R.color.dg_toggle_on_text_color)
                )
                (activity.findViewById(R.id.pathway_enroll_button_text) as TextView).setText(R.string.following)
                (activity.findViewById(R.id.pathway_enroll_button_text) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.complete_white_small,
                    0,
                    0,
                    0
                )
            } else {
                (activity.findViewById(R.id.pathway_enroll_button) as FrameLayout).setBackgroundResource(R.drawable.dg_toggle_off_background)
                (activity.findViewById(R.id.pathway_enroll_button_text) as TextView).setTextColor(
                    activity.resources.getColorStateList(R.color.dg_toggle_off_text_color)
                )
                (activity.findViewById(R.id.pathway_enroll_button_text) as TextView).setText(R.string.follow)
                (activity.findViewById(R.id.pathway_enroll_button_text) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_plus_blue_small,
                    0,
                    0,
                    0
                )
            }

            // Null makes updateProgress fall back to the pathway's own completedCount.
            activity.updateProgress(null)

            // With no navigation list or no adapter yet, the header refresh is skipped.
            activity.findViewById<RecyclerView>(R.id.pathway_navigation)?.adapter?.let {
                // Every holder in this map is cast to PathwayHeaderHolder, so the navigation
                // adapter must hold only header holders; any other holder type throws
                // ClassCastException.
                val headerHolders: Collection<AbstractPathwayHolder> = (it as PathwayAdapter).holdersByInputId.values

                headerHolders.forEach { holder ->
                    (holder as PathwayHeaderHolder).updateProgressText()
                }
            }
        }
    }

    /**
     * Sums completedCount over all holders of the collection adapter and shows that as progress;
     * holders with 2, 0 and 3 give 5. Without an adapter the count is null, and the pathway's
     * stored count is used instead.
     */
    override fun reloadContent() {
        val completedCount: Int? = pathwayAdapter?.let {
            var total = 0
            for (holder: AbstractPathwayHolder in it.holdersByInputId.values) {
                total += holder.completedCount
            }
            total
        }
        updateProgress(completedCount)
    }

    /**
     * Picks one of four strings: enrolled users see completed-of-total counts, others see only the
     * item count, with singular forms when itemCount is 1. Enrolled with 3 of 5 fills
     * count_completed_multiple with completed_count 3 and item_count 5. Returns empty text before
     * a pathway is loaded.
     */
    fun getProgressText(completedCount: Int, itemCount: Int): CharSequence {
        val result: CharSequence
        val pathway: Pathway = pathway ?: return ""

        if (pathway.isEnrolled() && itemCount == 1) {
            val query: Phrase =
                Phrase.from(getString(R.string.count_completed_single)).put("completed_count", completedCount)
            result = query.format()
        } else if (pathway.isEnrolled()) {
            val query: Phrase = Phrase.from(getString(R.string.count_completed_multiple))
                .put("completed_count", completedCount)
                .put("item_count", itemCount)
            result = query.format()
        } else if (itemCount == 1) {
            result = getString(R.string.single_item)
        } else {
            val query: Phrase = Phrase.from(getString(R.string.multiple_items)).put("item_count", itemCount)
            result = query.format()
        }
        return result
    }

    fun handleIntent(intent: Intent?) {
        // An explicit pathwayId extra wins; otherwise the last path segment of the intent's data
        // URI is decoded, and a URI with no segment gives null.
        val pathwayId: Long? = when {
            intent?.hasExtra("pathwayId") ?: false -> intent?.extras?.getLong("pathwayId")
            intent != null -> intent.data?.lastPathSegment?.let { decodeInputId(it) }
            else -> null
        }

        // A null id and an id of 0 both take the Input branch, so a link whose segment decodes to
        // 0 is treated as having no id.
        if ((pathwayId ?: DEFAULT_VALUE.toLong()) != DEFAULT_VALUE.toLong()) {
            // The check above excludes null, so the non-null assertion cannot fail here.
            loadPathway(pathwayId!!, true)
        } else {
            // With neither an id nor a parcelled Input, the activity stays in its loading state.
            val input: Input = intent?.extras?.getParcelable("pathway") ?: return
            // Name and summary come from the Input at once, so they show before the network load
            // ends; the summary holder stays hidden when the summary is null or empty.
            pathwayInput = input
            (findViewById(R.id.pathway_name) as TextView).text = input.title
            if (input.summary?.isNotEmpty() == true) {
                (findViewById(R.id.pathway_summary_holder) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.pathway_summary) as TextView).text = input.summary
            }
            // An Input without an id shows only the parcelled header and never loads a pathway.
            input.inputId?.let {
                loadPathway(it.toLong(), true)
            }
        }
    }

    /**
     * trackView sends a Pathway Viewed analytics event once the pathway arrives; reloads from
     * onActivityResult leave it false, so returning from another screen is not counted as a view.
     */
    fun loadPathway(pathwayId: Long, trackView: Boolean = false) {
        // A pathwayInput already set from the intent is kept; only otherwise is one built from the
        // loaded pathway, which lets the menu work when the activity opened by id or link.
        val pathwayLoaded: (Pathway) -> Unit = { pathway ->
            if (trackView) {
                val eventProperties: Properties = Properties()
                eventProperties.put("PathwayId", pathway.id)
                eventProperties.put("PathwayName", pathway.title ?: "")
                Tracker.sendEvent("Pathway Viewed", eventProperties)
            }
            pathwayInput = pathwayInput ?: Input.from(pathway)
            runOnUiThread(ActionRunnable(this, pathway))
        }
        // Failure handling is posted to the UI thread the same way as success.
        val onError: () -> Unit = {
            runOnUiThread(DispatchRunnable(this))
        }
        // Both subscribeOn and observeOn use the IO scheduler, so these callbacks run off the main
        // thread and must post UI work through runOnUiThread; errors from the stream go to the
        // second callback.
        Api.createApiService().getPathwayByInput(pathwayId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(CallbackDispatcher4(pathwayLoaded, pathwayId, onError), CallbackDispatcher(pathwayId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 11 reloads whatever the result; codes 14 and 18 reload only on RESULT_OK,
        // and 18 is the code the edit menu item uses to launch the authoring screen.
        if (requestCode == 11) {
            pathway?.let {
                loadPathway(it.id)
            }
        } else if (resultCode == RESULT_OK) {
            when (requestCode) {
                14 -> pathway?.let { loadPathway(it.id) }
                18 -> pathway?.let { loadPathway(it.id) }
            }
        }
    }

    /**
     * The slide-out animation is set after super, so it applies to the finish that the back press
     * starts.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
    }

    /**
     * All views are set up before handleIntent, which starts the load whose callbacks fill them.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_pathways)
        setSupportActionBar(findViewById(R.id.pathway_toolbar) as Toolbar)
        (findViewById(R.id.pathway_collapsing_toolbar) as CollapsingToolbarLayout).title = " "
        setupToolbar(findViewById(R.id.pathway_toolbar) as Toolbar?)
        (findViewById(R.id.pathway_loading) as ProgressBar).visibility = View.VISIBLE
        // Items of view type 1 take both spans of the two-column grid and all others take one, so
        // a type-1 item at position 0 fills a row and the next two items share the row after it.
        // Before the adapter exists, each item gets one span.
        val layoutManager: GridLayoutManager = GridLayoutManager(this, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (pathwayAdapter?.getItemViewType(position) == 1) {
                    2
                } else {
                    1
                }
            }
        };
        (findViewById(R.id.pathway_collection) as RecyclerView).layoutManager = layoutManager
        (findViewById(R.id.pathway_collection) as RecyclerView).addItemDecoration(GridSpacingItemDecoration())
        (findViewById(R.id.pathway_collection) as RecyclerView).setHasFixedSize(true)
        (findViewById(R.id.pathway_navigation) as RecyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        (findViewById(R.id.pathway_navigation) as RecyclerView).setHasFixedSize(true)
        (findViewById(R.id.pathway_app_bar) as AppBarLayout).addOnOffsetChangedListener(
            ToolbarTitleListener(
                this
            )
        )
        handleIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        // A pathway that loaded before the menu was made fills it now.
        pathway?.let { updateMenu(it.Queued) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // No item is handled until pathwayInput is set, from the parcelled Input or the pathway.
        val pathwayInput: Input = pathwayInput ?: return false
        // Read once here; add-to-target and recommend do nothing unless their flag is true, and
        // null prefs count as false.
        val prefs: SharedPreferences? = prefs
        when (item.itemId) {
            R.id.menu_add_to_target -> if (prefs?.getBoolean("canTarget", false) ?: false) {
                val intent: Intent = Intent(this, AddToTargetActivity::class.java)
                intent.putExtra("input", pathwayInput)
                startActivity(intent)
            }
            // Delete shows its confirmation dialog only when the user is the author and the Input
            // has an id; otherwise the item does nothing.
            R.id.menu_delete -> pathwayInput.inputId?.toLong()?.let { pathwayId ->
                if (pathwayInput.isAuthor) {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setTitle(getString(R.string.delete_pathway))
                    builder.setMessage(getString(R.string.delete_pathway_confirmation))
                    builder.setPositiveButton(getString(R.string.dialog_confirmation),
                        DeletePathwayClickListener(
                            this,
                            pathwayId
                        )
                    )
                    builder.setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?)
                    builder.show()
                }
            }
            R.id.menu_edit -> pathway?.let {
                val intent = Intent(this, PathwayAuthoringActivity::class.java)
                intent.putExtra("pathway", it)
                startActivityForResult(intent, 18)
            }
            // Save and saved toggle the same queued state, and the menu is rebuilt at once to show
            // the opposite item.
            R.id.menu_save -> {
                InputActions.toggleQueued(pathwayInput, findViewById(R.id.pathway_toolbar) as Toolbar?, "Pathway")
                updateMenu(true)
            }
            R.id.menu_saved -> {
                InputActions.toggleQueued(pathwayInput, findViewById(R.id.pathway_toolbar) as Toolbar?, "Pathway")
                updateMenu(false)
            }
            R.id.menu_recommend -> if (prefs?.getBoolean("canRecommend", false) ?: false) {
                val intent: Intent = Intent(this, RecommendPeopleActivity::class.java)
                intent.putExtra("input", pathwayInput)
                startActivityForResult(intent, 2)
            }
            R.id.menu_report -> {
                val intent: Intent = Intent(this, ReportProblemActivity::class.java)
                intent.putExtra("input", pathwayInput)
                intent.putExtra("source", "Pathway")
                startActivityForResult(intent, 4)
            }
            R.id.menu_share -> {
                val intent: Intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                intent.putExtra("android.intent.extra.SUBJECT", pathwayInput.title)
                intent.putExtra("android.intent.extra.TEXT", pathwayInput.url)
                startActivity(Intent.createChooser(intent, "Share..."))
            }
        }
        // Returns super's result even after handling an item, so the base class still sees every
        // selection.
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null argument uses the pathway's stored completedCount; the total is always requiredCount,
     * so the text counts required items only.
     */
    fun updateProgress(integer: Int?) {
        val pathway: Pathway = pathway ?: return
        val completedCount: Int = integer ?: pathway.completedCount
        val itemCount: Int = pathway.requiredCount
        (findViewById(R.id.pathway_progress) as TextView).text = getProgressText(completedCount, itemCount)
    }

    /**
     * Rebuilds the menu on each call by inflating the full pathway menu and removing items.
     * Non-authors lose delete and edit, and only one of save and saved remains. Org members with
     * canRecommend get recommend instead of share, and all other users get share. Add-to-target
     * needs canTarget.
     */
    fun updateMenu(saved: Boolean) {
        val menu: Menu = optionsMenu ?: return
        val pathwayInput: Input = this.pathwayInput ?: return
        // Clearing first makes repeated calls replace the items rather than stack them.
        menu.clear()
        menuInflater.inflate(R.menu.pathway, menu)
        if (!pathwayInput.isAuthor) {
            menu.removeItem(R.id.menu_delete)
            menu.removeItem(R.id.menu_edit)
        }
        if (saved) {
            menu.removeItem(R.id.menu_save)
        } else {
            menu.removeItem(R.id.menu_saved)
        }

        val prefs: SharedPreferences? = prefs
        if (isUserInOrg) {
            if (prefs?.getBoolean("canRecommend", false) ?: false) {
                menu.removeItem(R.id.menu_share)
            } else {
                menu.removeItem(R.id.menu_recommend)
            }
        } else {
            menu.removeItem(R.id.menu_recommend)
        }

        if (!(prefs?.getBoolean("canTarget", false) ?: false)) {
            menu.removeItem(R.id.menu_add_to_target)
        }
    }
}
