/*
 * An abstract input-feed screen for a single item, identified by an id and a type read from the
 * fragment arguments. It is not a personal feed and it does no paging. onCreate reads the
 * arguments before the superclass runs. onCreateView inflates the shared reloadable list layout
 * and, when nested in NotificationsTabFragment, shows that tab's back button. onViewCreated adds a
 * top margin to the list and reloads before the superclass finishes its setup.
 */
package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener
import app.feed2.InputRepository.ListCallback
import app.ui.dpToPx
import app.ui.show
import com.telvodor.android.R
import timber.log.Timber

abstract class BaseSingleInputListFragment : InputFeedFragment() {
    /**
     * Bundle.getLong returns 0 for a missing key, so this stays null only when the fragment has no
     * arguments at all. onCreateView then tries the saved state.
     */
    var itemId: Long? = null
    var itemType: String? = null
    /**
     * Empty, so nothing beyond the initial load is ever fetched.
     */
    override fun loadMore(pagingListener: ListCallback) {

    }

    override val isPersonalFeed: Boolean
        get() {
        return false
    }

    override val feedType: String
        get() {
        // For example, type "post" and id 7 give "SingleInputpost7". A null part is written as
        // "null".
        return "SingleInput$itemType$itemId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        itemId = arguments?.getLong("id")
        itemType = arguments?.getString("type")
        // The fields are set before super.onCreate, so feedType already includes them if the
        // superclass reads it during creation.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        itemId = itemId ?: savedInstanceState?.getLong("id")

        (parentFragment as? NotificationsTabFragment)?.let { notificationFragment ->
            val fragment = notificationFragment.notificationsFragment
            // Showing the parent's back button can throw IllegalStateException. It is only logged,
            // and the layout is still inflated.
            try {
                show(fragment.backButton)
                fragment.backButton?.setOnClickListener(ActionClickListener(notificationFragment))
            } catch (e: IllegalStateException) {
                Timber.e(e)
            }
        }

        return inflater.inflate(R.layout.fragment_reloadable_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This reads the view's own content_list, and the cast below expects margin layout params
        // from its parent.
        val params = this.view?.findViewById<RecyclerView>(R.id.content_list)?.layoutParams

        if (params != null) {
            val marginParams = params as ViewGroup.MarginLayoutParams
            marginParams.topMargin = resources.dpToPx(20)
            this.view?.findViewById<RecyclerView>(R.id.content_list)!!.layoutParams = marginParams
        }

        // reload() runs before super.onViewCreated, not after it.
        reload()
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        const val initialOffset = 0
    }
}
