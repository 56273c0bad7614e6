/*
 * Shows a search box above a vertical list of content sections, one per kind of content that
 * `browseCounts` marks as present and whose feature toggle is on. Text typed in the box is
 * debounced and handed to `SearchQueryFunction` on an io thread, and its results reach
 * `SearchStateObserver` on the main thread. `populateBrowseList` rebuilds `browseItems` from
 * `browseCounts` and refreshes `BrowseAdapter`, which puts a results header first while a term is
 * entered. Each `SectionViewHolder` subscribes to a feed query for its section and registers it in
 * `disposables`. `onDestroyView` releases both search subscriptions, every section subscription
 * and the tracked cursors.
 */
package app.feed

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.LayoutInflater.from
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener2
import app.callbacks.CallbackDispatcher
import app.feed2.FeedStore
import app.ui.FeedQueryBuilder
import app.ui.UiHelper
import app.ui.dpToPx
import app.ui.hide
import app.ui.show
import com.telvodor.android.R
import com.jakewharton.rxbinding.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers as Rx2AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_browse.*
import app.viewbinding.findViewHolderView
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import settings.FeatureToggles.filterByArticleEnabled as UNIT_ARTICLES
import settings.FeatureToggles.filterByBookEnabled as UNIT_BOOKS
import settings.FeatureToggles.filterByCourseEnabled as UNIT_COURSES
import settings.FeatureToggles.filterByGroupEnabled as UNIT_GROUPS
import settings.FeatureToggles.displayPublicContent as UNIT_HOME_SCREEN
import settings.FeatureToggles.filterByOpportunityEnabled as UNIT_OPPS
import settings.FeatureToggles.filterByPathwayEnabled as UNIT_PATHWAYS
import settings.FeatureToggles.filterByDirectoriesEnabled as UNIT_PEOPLE
import settings.FeatureToggles.filterByEpisodeEnabled as UNIT_PODCASTS
import settings.FeatureToggles.filterByTargetEnabled as UNIT_TARGETS
import settings.FeatureToggles.filterByPeopleEnabled as UNIT_USERS
import settings.FeatureToggles.filterByVideoEnabled as UNIT_VIDEOS

class BrowseFragment : Fragment() {
    /**
     * The live text-change pipeline: `subscribeSearch` replaces it and `onDestroyView` releases
     * it.
     */
    var searchSubscription: Subscription? = null
    var searchTextSubscription: Subscription? = null
    /**
     * Id of the parent container at inflation, or `NO_VALUE` when the view was inflated without
     * one.
     */
    var containerId: Int = 0
    @JvmField
    val browseItems: MutableList<BrowseItem> = ArrayList()
    @JvmField
    var browseCounts = FeedStore.FeedPreferences()
    /**
     * Holds every section query subscription, so that one dispose in `onDestroyView` stops them
     * all.
     */
    var disposables = CompositeDisposable()
    /**
     * Cursors still open when the view goes away; `bind` removes and closes a holder's previous
     * cursor itself.
     */
    var openCursors: MutableList<Cursor> = ArrayList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 4 with RESULT_OK shows the reported snackbar. For request 10, result 2 re-sets
        // the current text and puts the cursor at the end. Any other result rebuilds the list from
        // the stored counts.
        // Result 2 (external content turned on or off) then searches again for the same text.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            UiHelper.showIconSnackbar(R.string.reported, R.drawable.complete_white_small, R.color.blue, browseList)
        } else if (requestCode == 10) {
            if (resultCode == 2) {
                browseSearchTerms.setText(browseSearchTerms.text.toString())
                browseSearchTerms.setSelection(browseSearchTerms.length())
                // A new subscription forgets the old `distinctUntilChanged` state and receives the
                // current text first, so the unchanged term is queried again.
                subscribeSearch()
            } else
                populateBrowseList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_browse, container, false)
        // `attachToRoot` is false because the fragment manager attaches the returned view itself.
        containerId = container?.id ?: NO_VALUE
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        searchSubscription?.unsubscribe()
        searchTextSubscription?.unsubscribe()
        disposables.dispose()
        // A disposed composite would dispose every later addition at once, so the next view gets
        // a new one.
        disposables = CompositeDisposable()
        openCursors.forEach {
            if (!it.isClosed) it.close()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        browseList.layoutManager = LinearLayoutManager(context)
        browseList.adapter = BrowseAdapter()
        browseList.addItemDecoration(TopSpacingDecoration())

        // Runs the first search straight away, because `textChanges` emits the current text on
        // subscribe.
        subscribeSearch()

        // One listener class serves both buttons, told apart by its second argument: 0 for clear,
        // 1 for filter.
        browseClearSearch.setOnClickListener(SearchFilterClickListener(this, 0))

        browseFilter.setOnClickListener(SearchFilterClickListener(this, 1))

        // Each keyboard editor action is passed to `SearchQueryFunction` in mode 1; the value
        // returned by `d` is not used here.
        searchTextSubscription = RxTextView.editorActions(browseSearchTerms)
                .subscribe { SearchQueryFunction(this, 1).d(it) }
    }

    /** Searches for the text at once and after each change of it; subscribing again searches again. */
    fun subscribeSearch() {
        searchSubscription?.unsubscribe()
        // Only text left unchanged for 300 ms goes on, so quickly typing "abc" queries "abc" once.
        // The first `distinctUntilChanged` drops a term equal to the last one, such as typing and
        // deleting a letter. `switchMap` drops the pending query when newer text arrives, and the
        // second `distinctUntilChanged` skips results equal to the previous ones.
        searchSubscription = RxTextView.textChanges(browseSearchTerms)
                .debounce(300, TimeUnit.MILLISECONDS)
                .map { it.toString() }
                .distinctUntilChanged()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .switchMap(SearchQueryFunction(this, 0))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SearchStateObserver(this))
    }

    /**
     * Returns early when the activity is gone or finishing, then adds sections in a fixed order:
     * Opportunity, pathways, Directory, Target, Article, User, Video, Course, Book, Episode,
     * Group. Each needs its toggle plus a positive count, except Opportunity, which depends on
     * `showIcon`. Directory, Target and Group are also left out while `UNIT_HOME_SCREEN` is on.
     */
    fun populateBrowseList() {
        val activity = this.activity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        // `runOnUiThread` runs the runnable immediately when already on the UI thread, otherwise
        // it posts it.
        activity.runOnUiThread(SearchUiRunnable(this, 0))
        browseItems.clear()
        if (browseCounts.showIcon && UNIT_OPPS) {
            browseItems.add(BrowseItem("Opportunity", browseCounts.version, false))
        }
        // The featured pathways replace the plain pathway section while no search term is entered
        if (browseCounts.viewCount > 0 && UNIT_PATHWAYS && browseSearchTerms.text.isNullOrEmpty()) {
            browseItems.add(BrowseItem("Pathway-Featured", browseCounts.viewCount, false))
        } else if (browseCounts.sortIndex > 0 && UNIT_PATHWAYS) {
            browseItems.add(BrowseItem("Pathway", browseCounts.sortIndex, browseCounts.pinned))
        }
        if (browseCounts.position > 0) {
            if (UNIT_PEOPLE && !UNIT_HOME_SCREEN) {
                browseItems.add(BrowseItem("Directory", browseCounts.position,
                        browseCounts.highlighted, browseCounts.title, browseCounts.subtitle)
                )
            }
        }
        if (browseCounts.durationMinutes > 0) {
            if (UNIT_TARGETS && !UNIT_HOME_SCREEN) {
                browseItems.add(BrowseItem("Target", browseCounts.durationMinutes, browseCounts.starred))
            }
        }
        if (browseCounts.ratingCount > 0 && UNIT_ARTICLES) {
            browseItems.add(BrowseItem("Article", browseCounts.ratingCount, browseCounts.hidden))
        }
        if (browseCounts.commentCount > 0 &&  UNIT_USERS) {
            browseItems.add(BrowseItem("User", browseCounts.commentCount, browseCounts.selected))
        }
        if (browseCounts.likeCount > 0 && UNIT_VIDEOS) {
            browseItems.add(BrowseItem("Video", browseCounts.likeCount, browseCounts.locked))
        }
        if (browseCounts.shareCount > 0 && UNIT_COURSES) {
            browseItems.add(BrowseItem("Course", browseCounts.shareCount, browseCounts.archived))
        }
        if (browseCounts.bookmarkCount > 0 && UNIT_BOOKS) {
            browseItems.add(BrowseItem("Book", browseCounts.bookmarkCount, browseCounts.trashed))
        }
        if (browseCounts.completionCount > 0 && UNIT_PODCASTS) {
            browseItems.add(BrowseItem("Episode", browseCounts.completionCount, browseCounts.muted))
        }
        if (browseCounts.progressPercent > 0) {
            if (UNIT_GROUPS && !UNIT_HOME_SCREEN) browseItems.add(BrowseItem("Group", browseCounts.progressPercent, browseCounts.visible))
        }

        (browseList?.adapter as BrowseAdapter?)?.apply {
            headerHidden = false
            notifyDataSetChanged()
        }
    }

    /**
     * Rows come from `browseItems`, preceded by one header row while the search box holds text.
     */
    inner class BrowseAdapter : RecyclerView.Adapter<BrowseViewHolder>() {
        private val headerViewType = 1
        private val sectionViewType = 2
        private val userViewType = 3
        private val targetViewType = 4
        private val groupViewType = 5
        @JvmField
        var headerHidden = false

        init {
            // Ids come from each section's type string, and each type is added at most once per
            // rebuild. This lets sections keep their views across `notifyDataSetChanged`.
            setHasStableIds(true)
        }

        override fun getItemCount(): Int {
            // With three sections and the text "ai", the count is 4; with empty text it is 3.
            return browseItems.size + if (browseSearchTerms.text.isNotEmpty() && !headerHidden) 1 else 0
        }

        override fun getItemId(position: Int): Long {
            // While a search term is entered, position 0 is the results header
            val offset = if (browseSearchTerms.text.isNotEmpty()) 1 else 0
            return if (offset != 0 && position == 0) {
                1513294306L
            } else{
                // With a term entered, position 2 maps to `browseItems[1]`, and its id is the hash
                // of that item's type.
                browseItems[position - offset].type.hashCode().toLong()
            }
        }

        override fun getItemViewType(position: Int): Int {
            val offset = if (browseSearchTerms.text.isNotEmpty()) 1 else 0
            return if (offset != 0 && position == 0) {
                headerViewType
            } else if (browseItems[position - offset].type == "User") {
                userViewType
            } else if (browseItems[position - offset].type == "Target") {
                targetViewType
            } else if (browseItems[position - offset].type == "Directory") {
                // Directory rows share the Target view type.
                targetViewType
            } else if (browseItems[position - offset].type == "Group") {
                groupViewType
            } else {
                sectionViewType
            }
        }

        override fun onBindViewHolder(holder: BrowseViewHolder, position: Int) {
            val offset = if (browseSearchTerms.text.isNotEmpty()) 1 else 0
                holder.apply {
                    // The header row is bound with null, which `SectionViewHolder.bind` treats as
                    // clean-up only.
                    if (offset != 0 && position == 0) bind(null) else bind(browseItems[position - offset])
                }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrowseViewHolder {
            // Every non-header view type gets the section layout and holder.
            return if (viewType == headerViewType) {
                HeaderViewHolder(from(parent.context).inflate(R.layout.browse_header_row, parent, false))
            } else {
                SectionViewHolder(from(parent.context).inflate(R.layout.browse_section, parent, false))
            }
        }
    }

    abstract inner class BrowseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: BrowseItem?)
    }

    inner class HeaderViewHolder(view: View) : BrowseViewHolder(view) {
        private val message: TextView by findViewHolderView(R.id.browseHeaderRow)

        override fun bind(item: BrowseItem?) {
            // Sums the counts of every toggled-on type, both pathway counts included; unlike the
            // list, it does not check `UNIT_HOME_SCREEN`. With pathways on (`viewCount` 2,
            // `sortIndex` 3) and articles on (`ratingCount` 4), and all else off, the header reads
            // "9 Results for …".
            val count = (if (UNIT_PATHWAYS) browseCounts.viewCount + browseCounts.sortIndex else 0) +
                    (if (UNIT_ARTICLES) browseCounts.ratingCount else 0) +
                    (if (UNIT_VIDEOS) browseCounts.likeCount else 0) +
                    (if (UNIT_COURSES) browseCounts.shareCount else 0) +
                    (if (UNIT_BOOKS) browseCounts.bookmarkCount else 0) +
                    (if (UNIT_PODCASTS) browseCounts.completionCount else 0) +
                    (if (UNIT_TARGETS) browseCounts.durationMinutes else 0) +
                    (if (UNIT_GROUPS) browseCounts.progressPercent else 0) +
                    (if (UNIT_PEOPLE) browseCounts.position else 0) +
                    (if (UNIT_OPPS) browseCounts.version else 0)
            message.text = "$count Results for ${browseSearchTerms.text}"
        }
    }

    inner class SectionViewHolder(view: View) : BrowseViewHolder(view) {
        var sectionSubscription: Disposable? = null
        var sectionCursor: Cursor? = null
        /**
         * Throws if read before the first bind with a non-null item.
         */
        private var browseSection: BrowseItem by Delegates.notNull()

        private val title: TextView by findViewHolderView(R.id.browseSectionTitle)

        private val description: TextView by findViewHolderView(R.id.browseSectionDescription)

        val contentList: RecyclerView by findViewHolderView(R.id.browseSectionContentList)

        val viewAll: View by findViewHolderView(R.id.browseSectionViewAll)

        init {
            // Each section scrolls its content sideways.
            contentList.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            contentList.addItemDecoration(HorizontalSpacingDecoration())
        }

        override fun bind(item: BrowseItem?) {
            // A recycled holder may be rebound to another section, so its old subscription is
            // dropped from the composite and disposed. The cursor is closed before anything new
            // starts.
            sectionSubscription?.let {
                disposables.remove(it)
                it.dispose()
            }
            sectionCursor?.let {
                openCursors.remove(it)
                if (!it.isClosed) it.close()
            }

            // Header binds pass null and stop here, after the clean-up.
            item ?: return

            browseSection = item
            // The term is captured at bind time, so the consumer and View All both use the text
            // shown when bound.
            val searchQueryText = browseSearchTerms.text.toString()
            val isFeatured = item.type == "Pathway-Featured"
            // An explicit item title wins over the title looked up for the type.
            title.text = item.title ?: FeedQueryBuilder.getResourceTitle(this@BrowseFragment.context, item.type)
            if (item.description != null) {
                description.text = item.description
                show(description)
            } else {
                hide(description)
            }

            // Results arrive on the main thread for `SearchCursorConsumer`; errors go to a
            // `CallbackDispatcher` for the item.
            val subscription = FeedQueryBuilder.buildFeedQuery(item.type, false)
                    .observeOn(Rx2AndroidSchedulers.mainThread())
                    .subscribe(SearchCursorConsumer(this@BrowseFragment, this, item, searchQueryText, isFeatured), CallbackDispatcher(item))
            // Kept so the next bind can release it.
            sectionSubscription = subscription

            disposables.add(subscription)

            // View All gets the section item and the term captured above.
            viewAll.setOnClickListener(ActionClickListener2(this@BrowseFragment, item, searchQueryText))
        }
    }

    /**
     * `type` selects both the section and its view type; the third argument carries the matching
     * flag from `browseCounts`, such as `pinned` or `locked`.
     */
    class BrowseItem(
            @JvmField
            val type: String,
            val count: Int,
            val sortIndex: Boolean = false,
            @JvmField
            var title: String? = null,
            var description: String? = null
    )

    /**
     * Adds 12 dp above the row at adapter position 0 only.
     */
    class TopSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = parent.resources.dpToPx(12)
            }
        }
    }


    /**
     * The first card gets the full `browse_row_side_margin` on its left, and later cards get half
     * of `input_spacing_side`. Every card gets half the side margin on its right and half the
     * vertical spacing above and below. With a 16 px side margin, the first card has 16 px left
     * and 8 px right.
     */
    class HorizontalSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = parent.resources.getDimensionPixelSize(R.dimen.browse_row_side_margin)
            } else {
                outRect.left = parent.resources.getDimensionPixelSize(R.dimen.input_spacing_side) / 2
            }
            outRect.right = parent.resources.getDimensionPixelSize(R.dimen.browse_row_side_margin) / 2
            outRect.top = parent.resources.getDimensionPixelSize(R.dimen.input_spacing_vertical) / 2
            outRect.bottom = parent.resources.getDimensionPixelSize(R.dimen.input_spacing_vertical) / 2
        }
    }

    companion object {
        /**
         * Stored in `containerId` when `onCreateView` receives no container.
         */
        const val NO_VALUE = 0
    }
}
