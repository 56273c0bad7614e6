/*
 * Shows a paged list of notifications fetched from the API, keeps only those that name a person,
 * and saves those people into the local user table. onViewCreated sets up the adapter and starts
 * the first load at offset 0. It also subscribes to the required-learning count preference and
 * registers for RefreshEvent on the EventBus, and it fetches push preferences when that feature
 * flag is on. NotificationsAdapter binds each row through NotificationViewHolder and requests the
 * next page from onBindViewHolder as the list nears its end. The loading, hasMoreItems and
 * nextPage fields are shared by the loader and the adapter, and they decide when another page is
 * requested.
 */
package app.feed

import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import android.widget.Space
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener
import app.callbacks.CallbackDispatcher
import app.callbacks.ClickActionListener
import app.callbacks.RequestCallbacks
import app.feed2.FeatureFlags
import app.ui.CircleTransform
import app.ui.highlightText
import app.ui.hide
import app.ui.show
import app.ui.unescapeHtml
import app.ui.widget.InitialsDrawable
import org.greenrobot.eventbus.EventBus
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.Notification
import com.telvodor.android.model.User
import com.telvodor.android.model.network.NotificationsResponse
import com.telvodor.android.model.network.PushPreference
import com.squareup.picasso.Picasso
import app.events.RefreshEvent
import retrofit2.Response
import timber.log.Timber
import rx.android.schedulers.AndroidSchedulers
import rx.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.preference.PreferenceManager
import com.f2prateek.rx.preferences2.RxSharedPreferences
import storage.Database
import com.squareup.phrase.Phrase
import rx.schedulers.Schedulers

/** The push preference rows as ListResultHandler receives them. */
typealias NotificationPreference = com.telvodor.android.model.network.PushPreference

/**
 * Each view property below calls requireView and findViewById on every access, so reading one
 * before onCreateView or after onDestroyView throws; this is why the load callback checks view
 * before touching the empty state.
 */
class NotificationsFragment : Fragment() {

    val notificationList: RecyclerView get() = requireView().findViewById(R.id.notifications)

    private val emptyView: View get() = requireView().findViewById(R.id.notificationsEmpty)

    private val emptyTitle: TextView get() = requireView().findViewById(R.id.empty_title)

    private val emptyMessage: TextView get() = requireView().findViewById(R.id.empty_message)

    val backButton: ImageView get() = requireView().findViewById(R.id.toolbar_back)

    /**
     * Null until onViewCreated; the load callback reaches it only through a safe call.
     */
    private var adapter: NotificationsAdapter? = null

    /**
     * Holds the subscription to the required-count preference so onDestroyView can dispose it.
     */
    private var loadSubscription: Disposable? = null

    /**
     * Backing list for the adapter. A load at offset 0 clears it, and later pages are appended to
     * it.
     */
    private var notifications: MutableList<Notification> = mutableListOf()
    /**
     * Multiplied by 25 to get the next page offset, then incremented; for example, the first
     * page-ahead request uses offset 25 and leaves this at 2. Reset to 1 whenever offset 0 is
     * loaded.
     */
    private var nextPage = 1
    /**
     * Cleared once a response reports HasMoreItems false. After that no further pages are
     * requested, and the last row may show the bottom card edge.
     */
    private var hasMoreItems = true
    /**
     * True from the start of a request until its response or error is handled, which keeps the
     * adapter from starting a second page load meanwhile.
     */
    private var loading = false
    /**
     * When above zero, the adapter adds a required-learning row at position 0 and shifts every
     * notification down by one.
     */
    var requiredCount = 0
    /**
     * Assigned on an IO thread when the push preference request succeeds.
     */
    var pushPreferences: ArrayList<PushPreference>? = null
    /**
     * A single decoration instance shared by the avatar list of every row.
     */
    private val itemDecoration = SpacingItemDecoration()
    /**
     * Monitor held by onBindViewHolder while it checks and advances the paging state.
     */
    private val lock: Any = Object()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    /**
     * Mirrors the registration and subscription made in onViewCreated. EventBus throws if a
     * subscriber registers twice, so a recreated view depends on this unregister.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)

        loadSubscription?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = NotificationsAdapter()
        notificationList.layoutManager = LinearLayoutManager(activity)
        notificationList.adapter = this.adapter
        // Offset 0 also resets the paging state inside the load callback.
        loadNotifications(PAGE_SIZE, 0)
        backButton.hide()
        EventBus.getDefault().register(this)

        // Each emitted value, starting with the current one on subscribe (default 0), is handed to
        // CallbackDispatcher.
        loadSubscription = RxSharedPreferences
            .create(PreferenceManager.getDefaultSharedPreferences(requireActivity()))
            .getInteger("requiredLearningItemCount", 0)
            .asObservable()
            .subscribe(CallbackDispatcher(this))

        // Without the flag, the push preferences are not fetched and the settings button gets no
        // click listener.
        if (!FeatureFlags.allowPushPreferences) {
            return
        }
        val requestCallback = RequestCallbacks.PUSH_PREFERENCE_FAILED

        // The request and its result both run on IO threads. The toolbar update is posted to the
        // UI thread and is skipped if the fragment has no activity by then.
        Api.createApiService().getPushPreferences()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                pushPreferences = it
                activity?.runOnUiThread(ToolbarSettingsRunnable(this, 0))
            }, requestCallback)

        view.findViewById<ImageView>(R.id.toolbar_settings)
            .setOnClickListener(ActionClickListener(this))
    }

    /**
     * Delivered on the main thread. Reloading from offset 0 clears the list and resets paging, and
     * the scroll returns to the first row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshEvent) {
        loadNotifications(PAGE_SIZE, 0)
        notificationList.scrollToPosition(0)
    }

    /**
     * Requests limit items starting at offset and handles the result on the main thread. Offset 0
     * replaces the list and any other offset appends to it. The response is dropped if the
     * activity is gone, finishing or destroyed.
     */
    fun loadNotifications(limit: Int, offset: Int) {
        loading = true
        Api.createApiService().getNotifications(limit, offset, TelvodorApplication.language)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Response<NotificationsResponse>> {
                override fun onNext(response: Response<NotificationsResponse>) {
                    val activity = activity
                    activity ?: return
                    if (activity.isFinishing || activity.isDestroyed) return
                    val responseBody = response.body()
                    if (response.isSuccessful && responseBody != null) {
                        // A refresh starts paging over, so later scroll loads count again from
                        // page 1.
                        if (offset == 0) {
                            notifications.clear()
                            hasMoreItems = true
                            nextPage = 1
                        }
                        if (!responseBody.HasMoreItems) {
                            hasMoreItems = false
                        }
                        val items = responseBody.Items
                        // ignore notifications without a person
                        val notificationsWithPeople = ArrayList<Notification>()
                        for (notification in items) {
                            val person = notification.parameters?.person
                            person?.let { notificationsWithPeople.add(notification) }
                        }
                        // persists all users in the notification feed
                        if (notificationsWithPeople.isNotEmpty()) {
                            val db: Database = TelvodorApplication.getDatabase()
                            // All user writes for one page share a transaction, and end runs in
                            // finally whether or not markSuccessful was reached.
                            val transaction = db.newTransaction()
                            try {
                                for (notification in notificationsWithPeople) {
                                    val feedUser = notification.parameters?.person ?: continue
                                    val u = User()
                                    u.userProfileId = feedUser.userProfileId
                                    u.userProfileKey = feedUser.userProfileKey
                                    u.vanityUrl = feedUser.profileUrl
                                    u.picture = feedUser.pictureUrl
                                    u.name = feedUser.fullName
                                    val result = db.insert(
                                        "user", u.contentValues, SQLiteDatabase.CONFLICT_IGNORE
                                    )
                                    // A result of -1 from the insert is treated as an existing
                                    // row, whose fields are then refreshed by matching
                                    // UserProfileId.
                                    if (result == -1L) {
                                        db.update(
                                            "user",
                                            u.contentValues,
                                            "UserProfileId=?",
                                            u.userProfileId
                                        )
                                    }
                                }
                                transaction.markSuccessful()
                            } finally {
                                transaction.end()
                            }
                        }

                        // Only the filtered notifications are appended. A page of 25 with 3
                        // lacking a person adds 22, while the next offset still advances by 25, so
                        // no server positions are requested twice.
                        notifications.addAll(notificationsWithPeople)
                        loading = false
                        adapter?.notifyDataSetChanged()
                    } else {
                        // On an unsuccessful response or a missing body, the list stays as it was
                        // and only the loading flag is cleared.
                        Timber.e(Exception(), "Error loading notifications")
                        loading = false
                    }
                    view ?: return
                    // The empty state depends on the list after this response, so it also appears
                    // when the very first load fails.
                    if (notifications.size == 0) {
                        emptyView.show()
                        emptyTitle.text = getString(R.string.notifications)
                        emptyMessage.text = getString(R.string.no_new_notifications)

                        notificationList.hide()
                    } else {
                        emptyView.hide()
                        notificationList.show()
                    }
                }

                // Clearing loading lets a later bind near the end try the next page again.
                override fun onError(throwable: Throwable) {
                    Timber.e(throwable, "Error loading notifications")
                    loading = false
                }

                override fun onCompleted() {}
            })
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Helper Classes
    //
    //region Helper Classes

    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView get() = itemView.findViewById(R.id.icon)
        val requiredSpacer: Space get() = itemView.findViewById(R.id.required_spacer)
        val people: RecyclerView get() = itemView.findViewById(R.id.people)
        val message: TextView get() = itemView.findViewById(R.id.message)
        val title: TextView get() = itemView.findViewById(R.id.title)
        val comment: TextView get() = itemView.findViewById(R.id.comment)
        val cardTop: View get() = itemView.findViewById(R.id.cardTop)
        val cardBottom: View get() = itemView.findViewById(R.id.cardBottom)

        /**
         * The notification this row shows, or null for the required-learning row; AvatarAdapter
         * reads it to decide whether to show an avatar.
         */
        var notification: Notification? = null

        /**
         * The avatar list is set up once per holder and reused across binds.
         */
        init {
            people.layoutManager = LinearLayoutManager(context)
            people.adapter = AvatarAdapter()
            people.addItemDecoration(itemDecoration)
        }

        /**
         * Fills the row for one notification and uses position to pick which card edges to show.
         */
        fun bind(notification: Notification, position: Int) {
            this.notification = notification
            message.setOnClickListener(null)
            // A notification without text ends binding here, before the icon, title, comment and
            // listeners are set.
            message.text = notification.notificationText ?: return
            val person = notification.parameters?.person
            // Highlights the person's full name wherever it occurs in the message.
            person?.fullName?.let { message.text = message.text.highlightText(it) }
            // The avatar list reads this holder's notification, so it must be refreshed after the
            // assignment above.
            people.adapter?.notifyDataSetChanged()

            // The spacer and avatar list are reset on every bind because a recycled holder may
            // last have shown the required-learning row.
            updateCardVisibility(position)
            requiredSpacer.hide()
            people.show()

            // Each type sets its icon and chooses between title and comment. A type not listed
            // keeps whatever the previous bind left in these views.
            when (notification.notificationType) {
                Notification.TYPE_NEW_USER_FOLLOWER -> {
                    icon.setImageResource(R.drawable.ic_social_user)
                    title.hide()
                    comment.hide()
                }
                Notification.TYPE_REPLY_TO_COMMENT -> {
                    icon.setImageResource(R.drawable.ic_social_comment)
                    title.hide()
                    comment.show()
                    // Replies quote the parent comment when it has text and fall back to the
                    // comment itself.
                    if (!TextUtils.isEmpty(notification.parameters?.parentCommentText)) {
                        comment.text = "\"${notification.parameters?.parentCommentText.unescapeHtml()}\""
                    } else {
                        comment.text = "\"${notification.parameters?.comment.unescapeHtml()}\""
                    }
                }
                Notification.TYPE_LIKE_COMMENT -> {
                    icon.setImageResource(R.drawable.ic_social_like)
                    title.hide()
                    comment.show()
                    comment.text = "\"${notification.parameters?.comment.unescapeHtml()}\""
                }
                Notification.TYPE_MENTION_IN_COMMENT -> {
                    icon.setImageResource(R.drawable.ic_social_comment)
                    title.hide()
                    comment.show()
                    comment.text = "\"${notification.parameters?.comment.unescapeHtml()}\""
                }
                Notification.TYPE_COMPLETED_ASSIGNED_LEARNING, Notification.TYPE_COMPLETED_RECOMMENDATION -> {
                    icon.setImageResource(R.drawable.ic_social_completed)
                    title.show()
                    title.text = notification.parameters?.title.unescapeHtml()
                    comment.hide()
                }
                Notification.TYPE_ASSIGNED_LEARNING -> {
                    icon.setImageResource(R.drawable.ic_social_recommend)
                    title.show()
                    title.text = notification.parameters?.title.unescapeHtml()
                    comment.hide()
                }
                Notification.TYPE_SINGLE_RECOMMENDATION -> {
                    icon.setImageResource(R.drawable.ic_social_recommend)
                    title.show()
                    title.text = notification.parameters?.title.unescapeHtml()
                    comment.hide()
                }
                Notification.TYPE_NEW_TARGET_AUTHOR -> {
                    icon.setImageResource(R.drawable.ic_social_user)
                    title.show()
                    title.text = notification.parameters?.targetTitle.unescapeHtml()
                    comment.hide()
                }
                Notification.TYPE_NEW_TARGET_RESOURCE -> {
                    icon.setImageResource(R.drawable.ic_grey_bg_plus)
                    title.show()
                    title.text = notification.parameters?.targetTitle.unescapeHtml()
                    comment.hide()
                }
                Notification.TYPE_GROUP_INVITE -> {
                    icon.setImageResource(R.drawable.ic_icon_person_triple_blue_background)
                    title.show()
                    title.text = notification.parameters?.title.unescapeHtml()
                    comment.hide()
                }
            }

            // The title click goes through ClickActionListener with this holder and the fragment,
            // while the comment uses ActionClickListener.
            title.setOnClickListener(ClickActionListener(this, this@NotificationsFragment))
            comment.setOnClickListener(ActionClickListener(this))
        }

        /**
         * Position 0 shows only the top edge. For example, with 3 notifications and no more pages,
         * position 2 shows only the bottom edge. A single notification at position 0 takes the
         * first branch, so it shows only the top edge.
         */
        fun updateCardVisibility(position: Int) {
            when {
                position == 0 -> {
                    cardTop.show()
                    cardBottom.hide()
                }
                position == notifications.size - 1 && !hasMoreItems -> {
                    cardTop.hide()
                    cardBottom.show()
                }
                else -> {
                    cardTop.hide()
                    cardBottom.hide()
                }
            }
        }

        /**
         * Opens a detail screen for an input, but only while the activity is usable and the input
         * has both an id and a type.
         */
        fun openInput(input: Input) {
            val activity = this@NotificationsFragment.activity
            if (activity == null || activity.isFinishing || activity.isDestroyed) return
            val inputId = input.inputId ?: return
            val inputType = input.inputType ?: return
            // Opportunities open a collection fragment whose arguments carry the id and the type
            // "Opportunity".
            val fragment = if (input.isOpportunity) {
                OpportunityCollectionFragment().apply {
                    var args = BaseSingleInputListFragment.initialOffset
                    val bundle = Bundle().apply {
                        putLong("id", inputId)
                        putString("type", "Opportunity")
                    }
                    arguments = bundle
                }
            } else if (input.canNavigate()) {
                InputFeedFragment2.newInstance(inputId, inputType)
            } else {
                return
            }
            // The fragment replaces the notifications tab content, and the back stack entry
            // "singleCard" lets back return to the list.
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.notifications_tab_container, fragment)
                .addToBackStack("singleCard")
                .commit()
        }

        private inner class AvatarAdapter : RecyclerView.Adapter<AvatarViewHolder>() {

            /**
             * Shows one avatar when the bound notification has a person, and none for the
             * required-learning row.
             */
            override fun getItemCount(): Int {
                return if (notification?.parameters?.person != null) 1 else 0
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.notification_avatar, parent, false)
                return AvatarViewHolder(view)
            }

            override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
                val user = notification?.parameters?.person
                val activity = this@NotificationsFragment.activity

                if (activity == null || activity.isFinishing || activity.isDestroyed || user == null) {
                    return
                }

                val fullName = user.fullName
                val photo = user.pictureUrl

                // Null, empty and default-profile pictures fall back to an initials drawable.
                // Picasso is given a null path for this view before the drawable is set directly.
                if (photo == null || photo.isEmpty() || photo.contains("default-profile.png")) {
                    val initials = InitialsDrawable(fullName)
                    Picasso.get().load(null as String?).error(initials).into(holder.avatar)
                    holder.avatar.setImageDrawable(InitialsDrawable(fullName))
                } else {
                    val picassoRequest = Picasso.get().load(photo)
                    val initials = InitialsDrawable(fullName)
                    // The initials stay visible until the photo loads, and the photo is then
                    // cropped by CircleTransform.
                    picassoRequest.placeholder(initials).transform(CircleTransform()).into(holder.avatar)
                }

                // Tapping the avatar passes the person and the activity to ClickActionListener.
                holder.avatar.setOnClickListener(ClickActionListener(user, activity))
            }
        }

        private inner class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val avatar: ImageView get() = itemView.findViewById(R.id.avatar)
        }
    }

    private inner class NotificationsAdapter : RecyclerView.Adapter<NotificationViewHolder>() {

        init {
            // Stable ids require getItemId below to give each row a consistent id.
            setHasStableIds(true)
        }

        override fun getItemCount(): Int {
            // For example, 10 notifications plus a positive requiredCount give 11 rows.
            return notifications.size + (if (requiredCount > 0) 1 else 0)
        }

        /**
         * The required-learning row uses a fixed id, and a notification without an id maps to 0.
         */
        override fun getItemId(position: Int): Long {
            return if (requiredCount > 0) {
                // fixed id for the required-learning row at the top
                if (position == 0) 689873178L else notifications[position - 1].notificationId ?: 0L
            } else {
                notifications[position].notificationId ?: 0L
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.notification_row, parent, false)
            return NotificationViewHolder(view)
        }

        override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
            // Half a page is 12, so the next page loads once position passes size minus 12. For
            // example, with 25 items, binding position 14 requests offset 25.
            synchronized(lock) {
                if (!loading && hasMoreItems) {
                    if (position > notifications.size - PAGE_SIZE / 2) {
                        loadNotifications(PAGE_SIZE, 25 * nextPage++)
                    }
                }
            }
            // With a positive requiredCount, position 0 is the required-learning row and the
            // notification list is read one index lower.
            if (requiredCount > 0) {
                if (position == 0) {
                    holder.notification = null
                    holder.updateCardVisibility(position)
                    holder.icon.setImageResource(R.drawable.ic_social_clock)
                    holder.title.hide()
                    holder.comment.hide()
                    holder.people.hide()

                    holder.requiredSpacer.show()
                    when {
                        // A count of 1 uses the singular string. Any other count is formatted into
                        // the plural string, for example "count" = 3.
                        requiredCount == 1 ->
                            holder.message.text = getString(R.string.notifications_required_singular)
                        else -> holder.message.text = Phrase.from(
                            holder.itemView.resources.getText(R.string.notifications_required)
                        ).put("count", requiredCount).format()
                    }
                    // The required-learning message gets a shared click listener instance.
                    holder.message.setOnClickListener(PostEventClickListener.INSTANCE)
                } else {
                    // Position 5 here binds notifications[4].
                    holder.bind(this@NotificationsFragment.notifications[position - 1], position)
                }
            } else {
                this@NotificationsFragment.notifications[position].let {
                    holder.bind(it, position)
                }
            }
        }
    }

    /**
     * Spaces the avatars inside each row horizontally.
     */
    private inner class SpacingItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The first avatar gets the full margin on its left and the others get half. With a
            // margin of 16px, that is 16 for the first and 8 for the rest, plus 8 on the right of
            // each.
            outRect.left = when {
                parent.getChildAdapterPosition(view) == 0 ->
                    resources.getDimension(R.dimen.notification_left_margin).toInt()
                else ->
                    resources.getDimension(R.dimen.notification_left_margin).toInt() / 2
            }

            outRect.right = resources.getDimension(R.dimen.notification_left_margin).toInt() / 2
        }
    }

    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //region Constants

    companion object {
        /**
         * Limit for every notifications request; half of it sets how close to the end a bind must
         * come to request the next page.
         */
        const val PAGE_SIZE = 25
    }

    //endregion
}
