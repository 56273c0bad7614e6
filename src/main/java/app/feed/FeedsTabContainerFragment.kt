/*
 * Hosts the feed tabs and any profile screens opened over them in one child container. A new
 * container puts the tabs fragment there in onCreate, with a back stack entry. Between onStart and
 * onStop it listens on the default EventBus. Each OpenProfileEvent is handled on the main thread
 * by stacking a profile screen over the tabs.
 */
package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.telvodor.android.R
import app.events.OpenProfileEvent

class FeedsTabContainerFragment : Fragment() {

    /**
     * Lazy, so the tabs fragment is only built on a fresh start; a restored container never
     * creates it.
     */
    private val feedsFragment = lazy {
        FeedsTabsFragment()
    }
    private var selectedTransaction: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The root tabs fragment is tagged "feeds" and put on the back stack as "feeds_root". The
        // returned back stack id is kept.
        // A restored container already holds its tabs fragment and back stack entry.
        if (savedInstanceState != null) return
        childFragmentManager.run {
            beginTransaction().run {
                replace(R.id.feeds_tab_container, feedsFragment.value, "feeds")
                addToBackStack("feeds_root")
                selectedTransaction = commit()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feeds_tab, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so profile events are only handled
        // while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(openProfileEvent: OpenProfileEvent) {
        val fragment = ProfileFragment.newInstance(openProfileEvent.userId)
        childFragmentManager.run {
            beginTransaction().run {
                // add rather than replace keeps the tabs fragment in the container under the
                // profile, and the unnamed back stack entry lets back remove just the profile.
                add(R.id.feeds_tab_container, fragment)
                addToBackStack(null)
                commit()
            }
        }
    }
}
