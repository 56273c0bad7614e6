/*
 * Shows a profile's collection of inputs as a two-column grid that pages through the remote API
 * ten items at a time. loadCollection stores the collection id and filters, subscribes to a local
 * database query over the input and user_input tables, and fetches the first page; onResume
 * fetches that first page again. The adapter requests the next page while binding, using the
 * shared loading, hasMorePages and pageIndex fields as its gate and cursor. Each view holder lays
 * out an input as either an event card or a thumbnail card. Preference flags, together with
 * completedOnly and isOwner, decide which action areas each card shows.
 */
package app.feed

import timber.log.Timber
import com.squareup.phrase.Phrase
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browse.adapters.GridSpacingItemDecoration
import app.callbacks.ActionClickListener
import app.callbacks.ActionClickListener2
import com.f2prateek.rx.preferences2.RxSharedPreferences
import app.feed2.InputRepository
import app.feed2.PagedLoadConsumer
import app.feed2.PagingErrorConsumer
import app.feed2.Tracker
import app.feed2.UserRepository
import com.squareup.picasso.Callback
import androidx.preference.PreferenceManager
import app.text.TextFormatter
import app.ui.hide
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.services.AnalyticsEvent
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.threeten.bp.format.DateTimeParseException
import java.util.concurrent.TimeUnit

class ProfileCollectionFragment : Fragment() {

    /**
     * Holds only the database query subscription made in loadCollection; onDestroy disposes it.
     */
    var disposable: Disposable? = null
    @JvmField
    var adapter: CollectionAdapter? = null
    /**
     * True while a page request is in flight. reloadFirstPage sets it before anything else, and
     * the bind-time pager requests nothing while it is set; the first-page callback clears it on
     * success or on failure.
     */
    @JvmField
    var loading = false
    /**
     * Seeded from the canRecommend preference in onCreateView; an owner sees the recommend area
     * only when this is true.
     */
    @JvmField
    var canRecommend = false
    @JvmField
    var canTarget = false
    @JvmField
    var managePathways = false
    /**
     * Read during binding to decide the comment area; while it is null, that area stays hidden.
     */
    var preferences: SharedPreferences? = null

    /**
     * Null until loadCollection runs; both load paths return early while it is null.
     */
    var collectionId: Long? = null
    @JvmField
    var completedOnly: Boolean = false
    @JvmField
    var isOwner: Boolean = false
    /**
     * The bind-time pager only asks for another page while this is true.
     */
    var hasMorePages = true
    /**
     * Cursor for the next page: the offset is pageIndex times ten, so with pageIndex 1 the next
     * page starts at offset 10 and pageIndex becomes 2. reloadFirstPage resets it to 1.
     */
    var pageIndex = 1
    /**
     * getItemId and getItemCount read inputs while holding this monitor.
     */
    @JvmField
    val lock = Object()

    /**
     * Backing list for the adapter; a null value makes the item count zero.
     */
    @JvmField
    var inputs: List<Input>? = ArrayList()
    /**
     * Taken from the fullScreen argument; when set, onViewCreated shows the toolbar with a back
     * button and hides the done button.
     */
    var fullScreen = false


	override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get())

        val arguments = arguments
        // Missing arguments are treated as not full screen.
        fullScreen = arguments != null && arguments.getBoolean("fullScreen")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                        savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile_collection, container, false)
            .apply {
                // asObservable emits the stored value when subscribed and again on each change.
                // Every emitted value is handed to a ProfileCollectionUpdater built with this
                // fragment and a distinct integer, 0, 1 or 2.
                val configManager = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(requireActivity()))

                configManager.getBoolean("canRecommend", false)
                    .apply {
                        asObservable().subscribe { ProfileCollectionUpdater(this@ProfileCollectionFragment, 0).d(it) }
                        // canRecommend is also assigned once here from the current value; this
                        // method makes no direct assignment to canTarget or managePathways.
                        canRecommend = if (get() == true) {
                            true
                        } else {
                            false
                        }
                    }

                configManager.getBoolean("canTarget", false)
                    .apply {
                        asObservable().subscribe { ProfileCollectionUpdater(this@ProfileCollectionFragment, 1).d(it) }
                    }

                configManager.getBoolean("managePathways", false)
                    .apply {
                        asObservable().subscribe { ProfileCollectionUpdater(this@ProfileCollectionFragment, 2).d(it) }
                    }
            }


    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Fetches the first page again each time the fragment resumes. Until a collection id is
        // known, this only sets loading.
        reloadFirstPage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.profile_collection)
            .apply {
                // Two cells per row; the decoration adds the spacing between them.
                layoutManager = GridLayoutManager(activity, 2)
                addItemDecoration(GridSpacingItemDecoration())
            }

        adapter = CollectionAdapter()
        view.findViewById<RecyclerView>(R.id.profile_collection).adapter = adapter

        if (fullScreen) {
            show(view.findViewById(R.id.toolbar))
            hide(view.findViewById(R.id.toolbar_done))

            view.findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.collection)
            view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(ActionClickListener(this))
        }

        Tracker.trackLocation(AnalyticsEvent.ProfileCollectionViewed, "Profile")
    }

    /**
     * Stores the filters used by the query and by card binding, then starts both the local
     * database observation and the first remote page.
     */
    fun loadCollection(collectionId: Long, completedOnly: Boolean, isOwner: Boolean) {
        this.collectionId = collectionId
        this.completedOnly = completedOnly
        this.isOwner = isOwner

        this.collectionId?.let {
            // Rows are matched by FeedType; for example, collection id 42 gives 'Collection-42'.
            val feedType = "Collection-$it"
            // With completedOnly, the query also requires isCompleted='1'. Both branches join
            // input and user_input on inputId=RefInputId and order by Ordering.
            val sql = if (this.completedOnly) {
                Phrase.from(
                    "SELECT * FROM {input_table}, {userinput_table} WHERE {input_id}={userinput_id} " +
                        "AND {feed_type}='{feed_type_value}' AND {is_completed}='1' ORDER BY {ordering}"
                )
                    .apply {
                        put("input_table", "input")
                        put("userinput_table", "user_input")
                        put("input_id", "inputId")
                        put("userinput_id", "RefInputId")
                        put("feed_type", "FeedType")
                        put("feed_type_value", feedType)
                        put("is_completed", "isCompleted")
                        put("ordering", "Ordering")
                    }
                    .format().toString()
            } else {
                Phrase.from(
                    "SELECT * FROM {userinput_table}, {input_table} WHERE {input_id}={userinput_id} " +
                        "AND {feed_type}='{feed_type_value}' ORDER BY {ordering}"
                )
                    .apply {
                        put("input_table", "input")
                        put("userinput_table", "user_input")
                        put("input_id", "inputId")
                        put("userinput_id", "RefInputId")
                        put("feed_type", "FeedType")
                        put("feed_type_value", feedType)
                        put("ordering", "Ordering")
                    }
                    .format().toString()
            }

            // The query runs again whenever the input or user_input table changes. Debounce waits
            // until 500 ms pass without a new result, so a burst of writes produces one delivery,
            // which arrives on the main thread.
            disposable = TelvodorApplication.getDatabase()
                .createQuery(listOf("input", "user_input"), sql)
                .debounce(500.toLong(), TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProfileCollectionUpdater(this, 3), { error -> error.printStackTrace() })
        }

        reloadFirstPage()
    }

    /**
     * Requests the first ten items at offset 0, then resets the page cursor and the scroll
     * position.
     */
    fun reloadFirstPage() {
        // Set before the null check. With no collection id, or no current user with a profile key,
        // nothing in this method clears it, and the bind-time pager stays idle.
        loading = true

        val collectionId = collectionId ?: return

        val callback = object : InputRepository.ListCallback {
            override fun onFailure() {
                loading = false
            }

            override fun onResult(hasInputs: Boolean, hasNewInputs: Boolean) {
                loading = false
            }
        }

        val user = UserRepository.getCurrentUser()
        if (user?.userProfileKey != null) {
            // isOwnProfile is true when the collection id equals the user's profile key; it is
            // passed to PagedLoadConsumer along with the callback, the collection id and the
            // offset.
            val isOwnProfile = user.userProfileKey == collectionId
            Api.createApiService().getUserCollection(collectionId, 10, 0)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io())
                .subscribe(PagedLoadConsumer(callback, collectionId, 0, isOwnProfile), PagingErrorConsumer(callback, 3))
        }
        // Reset even when no request was sent, so the next bind-time page starts at offset 10.
        pageIndex = 1

        // view is null before onCreateView and after the view is destroyed, so the scroll is then
        // skipped.
        view?.findViewById<RecyclerView>(R.id.profile_collection)?.scrollToPosition(0)
    }

    /**
     * Binds inputs to grid cells and drives pagination from onBindViewHolder.
     */
    inner class CollectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        init {
            // Stable ids come from getItemId, which lets RecyclerView keep views tied to items
            // across updates.
            setHasStableIds(true)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val baseHolder = holder as BaseInputViewHolder
            inputs?.let { inputs ->
                // Request the next page once the list is six items from its end
                if (position == inputs.size - 6 && hasMorePages && !loading) {
                    // Set before the request so that a rebind of the same position does not start
                    // a second request. Only the single position size - 6 triggers; with fewer
                    // than six items that index is negative, and no further page is requested from
                    // here.
                    loading = true

                    // This return exits onBindViewHolder entirely, so the item at this position is
                    // left unbound when collectionId is null.
                    val collectionId = collectionId ?: return
                    // Post-increment: the offset uses the old pageIndex, so pageIndex 2 gives
                    // offset 20 and leaves pageIndex at 3. The index advances even when no request
                    // follows because the user has no profile key.
                    val offset = pageIndex++ * 10
                    val callback = PagingCallback(this@ProfileCollectionFragment)
                    val user = UserRepository.getCurrentUser()
                    if (user?.userProfileKey != null) {
                        val isOwnProfile = user.userProfileKey == collectionId
                        Api.createApiService().getUserCollection(collectionId, 10, offset)
                            .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io())
                            .subscribe(PagedLoadConsumer(callback, collectionId, offset, isOwnProfile),
                                PagingErrorConsumer(callback, 3))
                    }
                }

                baseHolder.bind(inputs[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Every position uses the same small-card layout, matching the single view type 0.
            return CollectionItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.content_item_small_input, parent, false)
            )
        }

        override fun getItemId(position: Int): Long {
            // Position 0 always reports id -1, whatever item it holds. Other positions use the
            // item's listId, or -2 when the list or listId is null.
            if (position == 0) { return -1 }

            synchronized(lock) { return inputs?.get(position)?.listId?.toLong() ?: -2 }
        }

        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun getItemCount(): Int {
            // Counted under the same lock that getItemId uses.
            synchronized(lock) { return if (inputs == null) 0 else inputs!!.size }
        }

    }

    /**
     * Keeps the last non-null input bound to the holder; subclasses read it through the input
     * field.
     */
    abstract class BaseInputViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var input: Input? = null

        open fun bind(input: Input?) {
            input?.let {
                // A null argument leaves the previous input in place, so a recycled holder keeps
                // its old data.
                this.input = input
            } ?: return
        }
    }

    /**
     * Looks up all child views once when the holder is created and rebinds them for each input.
     */
    inner class CollectionItemViewHolder(itemView: View) :
        BaseInputViewHolder(itemView) {

        val fragment = this@ProfileCollectionFragment
        /**
         * Full-date pattern: month name, day without padding, four-digit year.
         */
        val dateFormat = "MMMM d, yyyy"

        val card = itemView.findViewById<CardView>(R.id.content_item_card)
        val inputLayout = itemView.findViewById<LinearLayout>(R.id.content_item_input)
        val eventLayout = itemView.findViewById<LinearLayout>(R.id.content_item_event)
        val inputImage = itemView.findViewById<ImageView>(R.id.content_item_image)
        val eventImage = itemView.findViewById<ImageView>(R.id.content_item_event_image)
        val title = itemView.findViewById<TextView>(R.id.content_item_title)
        val eventTitle = itemView.findViewById<TextView>(R.id.content_item_event_title)
        val summary = itemView.findViewById<TextView>(R.id.content_item_summary)
        val playIcon = itemView.findViewById<ImageView>(R.id.content_item_play)
        val recommendArea = itemView.findViewById<FrameLayout>(R.id.content_item_recommend_touch_area)
        val commentArea = itemView.findViewById<FrameLayout>(R.id.content_item_comment_touch_area)
        val saveArea = itemView.findViewById<FrameLayout>(R.id.content_item_save_touch_area)
        val saveImage = itemView.findViewById<ImageView>(R.id.content_item_save_image)
        val menuArea = itemView.findViewById<FrameLayout>(R.id.content_item_menu_touch_area)
        val typeText = itemView.findViewById<TextView>(R.id.content_item_type)
        val sourceText = itemView.findViewById<TextView>(R.id.content_item_source)
        val dateText = itemView.findViewById<TextView>(R.id.content_item_date)

        /**
         * Subtracted once per side from the item width when deciding whether a date range must
         * wrap.
         */
        val sideMargin = itemView.resources.getDimensionPixelOffset(R.dimen.content_small_side_margin)


        override fun bind(input: Input?) {
            super.bind(input)

            // Works from the stored input, so a null argument rebinds the previous input.
            this.input?.let {
                menuArea.visibility = View.VISIBLE

                when {
                    // Events show a text-only layout whose icon and type label are chosen by
                    // inputType; all other inputs show the thumbnail layout.
                    it.isEvent -> {
                        // Event
                        hide(inputLayout)
                        show(eventLayout)

                        eventTitle.text = it.title

                        // Skill, Tag and Badge hide the date. Position shows the date but no type
                        // label. Unknown types hide both icon and label and still show the date.
                        when (it.inputType) {
                            "Skill", "Tag" -> {
                                eventImage.visibility = View.VISIBLE
                                eventImage.setImageResource(R.drawable.skills)
                                typeText.visibility = View.VISIBLE
                                typeText.text = getString(R.string.skill)
                                dateText.visibility = View.GONE
                            }
                            "Position" -> {
                                eventImage.visibility = View.VISIBLE
                                eventImage.setImageResource(R.drawable.skills)
                                typeText.visibility = View.GONE
                                dateText.visibility = View.VISIBLE
                                bindDate()
                            }
                            "Degree" -> {
                                eventImage.visibility = View.VISIBLE
                                eventImage.setImageResource(R.drawable.degree)
                                typeText.visibility = View.VISIBLE
                                typeText.text = getString(R.string.degree)
                                bindDate()
                            }
                            "Certificate" -> {
                                eventImage.visibility = View.VISIBLE
                                eventImage.setImageResource(R.drawable.degree)
                                typeText.visibility = View.VISIBLE
                                typeText.text = getString(R.string.certificate)
                                bindDate()
                            }
                            "Event" -> {
                                eventImage.visibility = View.VISIBLE
                                eventImage.setImageResource(R.drawable.calendar)
                                typeText.visibility = View.VISIBLE
                                typeText.text = getString(R.string.event)
                                bindDate()
                            }
                            "Assessment" -> {
                                eventImage.visibility = View.VISIBLE
                                eventImage.setImageResource(R.drawable.check_clipboard)
                                typeText.visibility = View.VISIBLE
                                typeText.text = getString(R.string.assessment)
                                bindDate()
                            }
                            "Award" -> {
                                eventImage.visibility = View.VISIBLE
                                eventImage.setImageResource(R.drawable.award)
                                typeText.visibility = View.VISIBLE
                                typeText.text = getString(R.string.award)
                                bindDate()
                            }
                            "Badge" -> {
                                eventImage.visibility = View.VISIBLE
                                eventImage.setImageResource(R.drawable.skills)
                                typeText.visibility = View.GONE
                                dateText.visibility = View.GONE
                            }
                            "Accomplishment" -> {
                                eventImage.visibility = View.VISIBLE
                                eventImage.setImageResource(R.drawable.award)
                                typeText.visibility = View.VISIBLE
                                typeText.text = getString(R.string.accomplishment)
                                bindDate()
                            }
                            else -> {
                                eventImage.visibility = View.GONE
                                typeText.visibility = View.GONE
                                bindDate()
                            }
                        }

                        // The source line collapses when the source is null or empty.
                        if (TextUtils.isEmpty(it.source)) {
                            sourceText.visibility = View.GONE
                        } else {
                            sourceText.visibility = View.VISIBLE
                            sourceText.text = it.source
                        }
                    }
                    else -> {
                        // Regular input with thumbnail
                        show(inputLayout)
                        hide(eventLayout)

                        // Reset first because holders are recycled; the thumbnail callback shows
                        // again whatever applies.
                        inputImage.visibility = View.GONE
                        playIcon.visibility = View.GONE
                        summary.visibility = View.GONE

                        title.text = it.title

                        // When the thumbnail loads, the image appears, plus the play icon only for
                        // Video. When it fails, the summary text is shown instead, formatted with
                        // clickable links.
                        it.loadThumbnail(inputImage, object : Callback {
                            override fun onSuccess() {
                                inputImage.visibility = View.VISIBLE
                                if ("Video" == it.inputType) {
                                    playIcon.visibility = View.VISIBLE
                                }
                            }

                            override fun onError(e: Exception?) {
                                // Skipped once the fragment is no longer attached to an activity,
                                // since formatting needs a context.
                                val activity = activity ?: return

                                summary.text = TextFormatter.format(activity, it.summary ?: "")

                                summary.movementMethod = LinkMovementMethod.getInstance()
                                summary.visibility = View.VISIBLE
                            }
                        })
                    }
                }

                // Requires canTakeaway and the canComment preference, which counts as true when
                // unset.
                commentArea.visibility = if (it.canTakeaway() && preferences?.getBoolean("canComment", true) == true) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // Requires a completed-only collection, and owners also need the canRecommend
                // flag. For example, an owner with the flag false sees no recommend area, while a
                // visitor sees it whenever the input allows recommending.
                recommendArea.visibility = if (it.canRecommend() && completedOnly && (!isOwner || canRecommend)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // isCompleted must be exactly false; null hides the save area just as true does.
                saveArea.visibility = if (it.canSave() && !completedOnly && it.isCompleted == false) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // The blue icon marks an input whose isQueued is true; false or null show the
                // plain icon.
                if (it.isQueued == true) {
                    saveImage.setImageResource(R.drawable.ic_save_blue)
                } else {
                    saveImage.setImageResource(R.drawable.ic_save)
                }

                // Listeners are attached again on every bind so they capture the current input.
                // The same listener classes are reused with different integer arguments for
                // recommend versus comment and for card versus menu.
                saveArea.setOnClickListener(ActionClickListener2(this, it, this@ProfileCollectionFragment))
                recommendArea.setOnClickListener(ShareClickListener(this@ProfileCollectionFragment, it, 0))
                commentArea.setOnClickListener(ShareClickListener(this@ProfileCollectionFragment, it, 1))
                card.setOnClickListener(InputClickListener2(this, 0))
                menuArea.setOnClickListener(InputClickListener2(this, 1))
            }
        }

        /**
         * Chooses the date line. dateRange text wins when present; otherwise the dates are parsed
         * as ISO local date-times and formatted according to how start and end relate.
         */
        fun bindDate() {
            val input = input ?: return

            if (input.dateRange != null) {
                dateText.text = input.dateRange
            } else if (!TextUtils.isEmpty(input.dateCreated) || !TextUtils.isEmpty(input.endDate)) {
                try {
                    // The start date falls back from startDate to dateCreated.
                    var startDate = if (!TextUtils.isEmpty(input.startDate)) {
                        LocalDateTime.parse(input.startDate).toLocalDate()
                    } else if (!TextUtils.isEmpty(input.dateCreated)) {
                        LocalDateTime.parse(input.dateCreated).toLocalDate()
                    } else {
                        null
                    }

                    var endDate = if (!TextUtils.isEmpty(input.endDate)) {
                        LocalDateTime.parse(input.endDate).toLocalDate()
                    } else {
                        null
                    }

                    // A single known date prints alone in dateFormat.
                    if (endDate == null) {
                        if (startDate == null) {
                            dateText.visibility = View.GONE
                            return
                        }
                        dateText.text = startDate.format(DateTimeFormatter.ofPattern(dateFormat))
                    } else if (startDate == null) {
                        dateText.text = endDate.format(DateTimeFormatter.ofPattern(dateFormat))
                    } else if (startDate.year != endDate.year || startDate.monthValue != endDate.monthValue) {
                        val separator = " - "
                        var startDateText = startDate.format(DateTimeFormatter.ofPattern(dateFormat))
                        val endDateText = endDate.format(DateTimeFormatter.ofPattern(dateFormat))
                        startDateText += separator + endDateText
                        // Break the range onto two lines when it does not fit the card
                        if (itemView.width > 0 && dateText.paint.measureText(startDateText) > itemView.width - 2 * sideMargin) {
                            // The item width is 0 before layout, so wrapping applies only to
                            // holders that have already been measured; the line break goes after
                            // the separator.
                            startDateText = startDate.format(DateTimeFormatter.ofPattern(dateFormat)) + separator + "\n" + endDateText
                        }
                        dateText.text = startDateText
                    } else if (startDate.dayOfMonth == endDate.dayOfMonth) {
                        dateText.text = startDate.format(DateTimeFormatter.ofPattern(dateFormat))
                    } else {
                        // For the same month on different days, the month and year are shared; for
                        // example, days 3 and 17 give the month name, '3 - 17,' and the year.
                        dateText.text = startDate.format(DateTimeFormatter.ofPattern("MMMM d - ")) +
                            endDate.format(DateTimeFormatter.ofPattern("d, yyyy"))
                    }

                    dateText.visibility = View.VISIBLE
                } catch (e: DateTimeParseException) {
                    Timber.w(e, "Error parsing date")
                    dateText.visibility = View.GONE
                }

            } else {
                dateText.visibility = View.GONE
            }
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
