/*
 * Hosts NotificationsFragment as the root entry of a child back stack, so screens pushed above it
 * can be popped back to it. onActivityCreated adds the root and records its entry id, or after a
 * restore takes the id of the first existing entry. popNotifications pops to that root, hides the
 * toolbar back button and refreshes the list. That refresh reloads from the start, scrolls to the
 * top and, behind a feature flag, fetches push preferences.
 */
package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.callbacks.RequestCallbacks
import app.feed2.FeatureFlags
import app.ui.hide
import com.telvodor.android.Api
import com.telvodor.android.R
import rx.schedulers.Schedulers

class NotificationsTabFragment : Fragment() {
    /**
     * Back stack entry id of the root. popNotifications skips its work only when this is -1.
     */
    var transactionId = 0
    /**
     * A single instance created with the tab. BaseSingleInputListFragment reaches its backButton
     * through this field.
     */
    val notificationsFragment = NotificationsFragment()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A fresh add happens unless the state is being restored with entries already on the child
        // stack.
        if (savedInstanceState != null && childFragmentManager.backStackEntryCount > 0) {
            // The child manager has restored the root entry; keep its id for popping back to it.
            transactionId = childFragmentManager.getBackStackEntryAt(0).id
            return
        }

        val transaction = childFragmentManager.beginTransaction()
        transaction.add(
            R.id.notifications_tab_container,
            notificationsFragment,
            "notifications",
        )
        transaction.addToBackStack("notifications_root")
        // commit returns the entry id because the transaction was added to the back stack.
        transactionId = transaction.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications_tab, container, false)
    }

    fun popNotifications() {
        if (transactionId != -1) {
            (view?.findViewById<ImageView>(R.id.toolbar_back))?.let { hide(it) }

            // Flag 0 pops everything above the root entry but keeps the root itself.
            childFragmentManager.popBackStack(transactionId, 0)

            markNotificationsRead()
        }
    }

    fun markNotificationsRead() {
        // Looks up the tag given in onActivityCreated. If no fragment has that tag, or it is
        // another type, nothing happens.
        val currentFragment = childFragmentManager.findFragmentByTag("notifications")
        if (currentFragment is NotificationsFragment) {
            // Requests PAGE_SIZE items starting at 0, then scrolls to the first row.
            currentFragment.loadNotifications(NotificationsFragment.PAGE_SIZE, 0)
            currentFragment.notificationList.scrollToPosition(0)

            if (FeatureFlags.allowPushPreferences) {
                // Preferences are fetched and handled on an IO thread through ListResultHandler.
                // Failures go to PUSH_PREFERENCE_FAILED.
                Api.createApiService()
                    .getPushPreferences()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(
                        { pushPreferences -> ListResultHandler(currentFragment)(pushPreferences) },
                        RequestCallbacks.PUSH_PREFERENCE_FAILED,
                    )
            }
        }
    }
}
