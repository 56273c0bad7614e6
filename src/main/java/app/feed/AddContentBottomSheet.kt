/*
 * Builds a bottom sheet that offers two sources of content to add: a URL read from the clipboard
 * and the device's recent videos. For a clipboard URL, onViewCreated first looks for cached
 * metadata in the local url_metadata table. When none is found, it requests the metadata over the
 * API on an IO thread, and either way the metadata goes to a callback that posts an ActionRunnable
 * to the UI thread. The same pass builds an Input for the URL and attaches click listeners to the
 * action buttons, hiding the buttons that the stored permission flags rule out. The video row
 * needs read-storage permission: loadVideos requests it with code 0, and
 * onRequestPermissionsResult either retries or shows the denied view.
 */
package app.feed

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.DatabaseUtils
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener
import app.callbacks.CallbackDispatcher3
import app.callbacks.DispatchingCallback
import app.callbacks.CheckedViewInflater
import actions.ActionRunnable
import app.messages.SnackbarPresenter
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import rx.schedulers.Schedulers
import app.ui.getClipboardUrl
import app.ui.hide
import app.ui.show
import com.telvodor.android.Api
import com.telvodor.android.CursorAdapter
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.Input
import com.telvodor.android.model.network.UrlMetadata
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso

class AddContentBottomSheet : BottomSheetDialogFragment() {
    companion object {
        /**
         * Compared with a cursor's row count in loadVideos, so it marks an empty query result.
         */
        const val NONE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.telvodor.android.R.layout.fragment_add_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())

        // Falls back to an empty string when there is no activity or getClipboardUrl gives null,
        // so both cases take the no-copied-URL branch below.
        val copiedUrl = activity?.let { getClipboardUrl(it) } ?: ""

        if (copiedUrl.isEmpty()) {
            show(this.view?.findViewById(com.telvodor.android.R.id.no_copied_url))
        } else {
            // Metadata from the API arrives on an IO thread, so the callback moves the work to the
            // UI thread through runOnUiThread; if the fragment has lost its activity by then, the
            // metadata is dropped.
            val callback: (UrlMetadata) -> Unit = { metadata ->
                activity?.runOnUiThread(ActionRunnable(metadata, this))
            }

            val database = TelvodorApplication.getDatabase()

            // Set only inside the cursor's use block, when the query returns at least one row; if
            // the URL is stored more than once, the first row is used.
            var urlMetadata: UrlMetadata? = null

            // The URL comes from the clipboard, so it is escaped before it goes into the query
            database.query(
                "SELECT * FROM url_metadata WHERE Url=" + DatabaseUtils.sqlEscapeString(copiedUrl)
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    urlMetadata = UrlMetadata.buildFromCursor(cursor)
                }
            }

            // A null cursor and a query with no rows both count as a cache miss and lead to the
            // network request.
            if (urlMetadata == null) {
                val apiService = Api.createApiService()

                // Both subscribeOn and observeOn use the IO scheduler, so DispatchingCallback runs
                // off the main thread; on error only CallbackDispatcher3.throwableLogger runs and
                // the callback is never called.
                apiService.getUrlMetadata(
                    true,
                    "article",
                    copiedUrl
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(DispatchingCallback(
                        copiedUrl,
                        callback
                    ), CallbackDispatcher3.throwableLogger)
            } else {
                // onViewCreated runs on the UI thread, so on a cache hit runOnUiThread runs the
                // ActionRunnable at once, before the copied URL text and button listeners below
                // are set up.
                callback(urlMetadata!!)
            }

            (this.view?.findViewById<View>(com.telvodor.android.R.id.copied_url) as TextView).text = copiedUrl

            // The URL section is revealed only in this branch; with no URL, no_copied_url is shown
            // instead.
            show(this.view?.findViewById(com.telvodor.android.R.id.copied_url_section))

            // One Input is shared by all four button listeners; it carries the URL and, when there
            // is a current user with an orgId, that id converted with toInt, otherwise
            // organizationId keeps its default.
            val input = Input().also {
                it.url = copiedUrl
                TelvodorApplication.getCurrentUser()?.orgId?.let { orgId ->
                    it.organizationId = orgId.toInt()
                }
            }

            // Each flag defaults to false when absent from the default shared preferences, so a
            // missing flag hides the matching control.
            val canTarget = preferences.getBoolean("canTarget", false)
            val managePathways = preferences.getBoolean("managePathways", false)
            val canRecommend = preferences.getBoolean("canRecommend", false)

            // The dots menu stays visible if either managePathways or canTarget is true; both
            // flags are also handed to ContentMenuClickListener.
            if (!managePathways && !canTarget) {
                hide(this.view?.findViewById(com.telvodor.android.R.id.dots_menu))
            }

            if (!canRecommend) {
                hide(this.view?.findViewById(com.telvodor.android.R.id.recommend_button))
            }

            (this.view?.findViewById<View>(com.telvodor.android.R.id.mark_complete_button) as ImageView?)?.setOnClickListener(
                InputClickListener(
                    input,
                    this,
                    0
                )
            )

            (this.view?.findViewById<View>(com.telvodor.android.R.id.save_for_later_button) as ImageView?)?.setOnClickListener(
                InputClickListener(
                    input,
                    this,
                    1
                )
            )

            (this.view?.findViewById<View>(com.telvodor.android.R.id.recommend_button) as ImageView?)?.setOnClickListener(
                InputClickListener(
                    this,
                    input
                )
            )

            (this.view?.findViewById<View>(com.telvodor.android.R.id.dots_menu) as ImageView?)?.setOnClickListener(
                ContentMenuClickListener(
                    this,
                    managePathways,
                    canTarget,
                    input
                )
            )
        }

        // Runs whether or not a URL was copied; without canUploadVideo, updateEmptyState(true)
        // also sets the no-video-permission message.
        if (preferences.getBoolean("canUploadVideo", false)) {
            loadVideos()
        } else {
            updateEmptyState(true)
        }

    }

    /**
     * If READ_EXTERNAL_STORAGE is not granted, this only requests it; the answer comes back
     * through onRequestPermissionsResult with code 0, which calls loadVideos again. Once granted,
     * it queries all external videos, newest first by date_added.
     */
    fun loadVideos() {
        if (ContextCompat.checkSelfPermission(
                activity as Activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 0 must match the case handled in onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
        }

        else {
            // A null projection returns every column, which covers the _id, _data and duration
            // columns the adapter reads.
            val cursor = activity?.contentResolver?.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                "date_added DESC"
            )
            // A non-empty cursor is given to VideoCursorAdapter and left open for it; a null or
            // empty one is closed here, and the empty state is shown without the permission
            // message.
            if (cursor != null && cursor.count != NONE) {
                show(this.view?.findViewById(com.telvodor.android.R.id.recent_video_section))

                val videoList = this.view?.findViewById<View>(com.telvodor.android.R.id.video_list) as RecyclerView
                videoList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                (this.view?.findViewById<View>(com.telvodor.android.R.id.video_list) as RecyclerView).adapter =
                    VideoCursorAdapter(
                        cursor,
                        this@AddContentBottomSheet
                    )
            } else {
                cursor?.close()
                updateEmptyState(false)
            }
        }
    }

    /**
     * Only request code 0 is handled; an empty grantResults array is treated the same as a denial.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            0 -> {
                if ((grantResults.isNotEmpty() && (grantResults
                        .get(0) == PackageManager.PERMISSION_GRANTED))
                ) {
                    loadVideos()
                } else {
                    // On denial the video section is hidden and the denied-permission view is
                    // shown, with a click listener from ActionClickListener.
                    hide(this.view?.findViewById(com.telvodor.android.R.id.recent_video_section))
                    show(this.view?.findViewById(com.telvodor.android.R.id.denied_permission))
                    (this.view?.findViewById<View>(com.telvodor.android.R.id.denied_permission) as LinearLayout)
                        .setOnClickListener(ActionClickListener(this))
                }
                return
            }
        }
    }

    /**
     * Shows empty_state only when the copied_url text is empty, which relies on onViewCreated
     * having set that text before loadVideos runs. error = true also replaces the empty-state
     * message with the no-video-permission string, and false leaves the layout's message.
     */
    fun updateEmptyState(error: Boolean) {
        val copiedUrl = (this.view?.findViewById<View>(com.telvodor.android.R.id.copied_url) as TextView).text

        if (copiedUrl == null || copiedUrl.isEmpty()) {
            show(this.view?.findViewById(com.telvodor.android.R.id.empty_state))
            hide(this.view?.findViewById(com.telvodor.android.R.id.no_copied_url))
        }

        if (error) {
            (this.view?.findViewById<View>(com.telvodor.android.R.id.empty_state_message) as TextView).text =
                getString(com.telvodor.android.R.string.empty_bottom_drawer_message_no_video_perm)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // Only codes 22 and 23 lead to dismiss() and a message. Any other code returns without
            // either.
            val messageId = when(requestCode) {
                22 -> com.telvodor.android.R.string.video_added
                23 -> com.telvodor.android.R.string.item_shared
                else -> return
            }

            // The sheet is dismissed first, and then the message is shown through
            // SnackbarPresenter using the fragment's context and layoutInflater.
            dismiss()

            SnackbarPresenter(context, layoutInflater).showMessage(messageId)
        }
    }

    /**
     * Binds each row of the video cursor from loadVideos to a video_card, keeping the fragment so
     * each bind can reach its context.
     */
    class VideoCursorAdapter(cursor: Cursor,
                             val fragment: AddContentBottomSheet) :
        CursorAdapter<RecyclerView.ViewHolder>(cursor) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = CheckedViewInflater.inflateChecked(
                parent,
                com.telvodor.android.R.layout.video_card,
                parent,
                false,
                "from(parent.context).inf\u2026ideo_card, parent, false)"
            )
            return VideoViewHolder(view, fragment)
        }

        override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, cursor: Cursor) {
            (viewHolder as VideoViewHolder).apply {
                // Without a context the holder is left unbound and keeps any earlier image and click
                // listener.
                val context = fragment.context ?: return

                // Columns are looked up by name on every bind; the _id builds the content URI used
                // for both the MIME type and the thumbnail.
                val id = cursor.getLong(cursor.getColumnIndex("_id"))

                val uri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    id
                )

                // Falls back to "video/mp4" when the resolver gives no type.
                val type = context.contentResolver?.getType(uri) ?: "video/mp4"

                val path = cursor.getString(cursor.getColumnIndex("_data"))

                // MediaStore durations are in milliseconds, and integer division gives whole
                // seconds, e.g. 65400 becomes 65.
                val duration = cursor.getLong(cursor.getColumnIndex("duration")) / 1000

                // The thumbnail is loaded from the content URI, scaled to fill the ImageView and
                // cropped to its centre.
                val request = Picasso.get().load(uri)
                request.fit().centerCrop()
                request.into(thumbnail, null)

                // A new listener on each bind replaces the one left from the row this holder
                // showed before.
                thumbnail.setOnClickListener(
                    VideoUploadClickListener(
                        context,
                        path,
                        type,
                        duration,
                        this
                    )
                )
            }
        }
    }

    /**
     * Looks up video_image once when the holder is created and keeps the fragment alongside it.
     */
    class VideoViewHolder(itemView: View, val fragment: AddContentBottomSheet)
        : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(com.telvodor.android.R.id.video_image)
    }
}
