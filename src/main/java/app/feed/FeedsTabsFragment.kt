/*
 * Shows a tabbed pager of list fragments: Feed and Saved for Later for every user, plus
 * Recommendations and Groups for users in an org. Selecting a page reloads that page's fragment
 * and refreshes the assignment counts. The counts come from preferences, or from the API when none
 * are stored yet. Between onStart and onStop, EventBus events are delivered on the main thread.
 * Sticky tab events switch pages, while view-all and open-input events replace the container
 * through the activity's fragment manager. The tab colours come from the "useLightText" and
 * "brandColor" preferences.
 */
package app.feed

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import app.feed2.CrashReporter
import app.feed2.Tracker
import app.viewbinding.findFragmentView
import app.ui.styleTabs
import app.callbacks.RequestCallbacks
import app.callbacks.ResponseCallback
import actions.ActionRunnable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.events.AssignmentsViewAllEvent
import app.events.ErrorEvent
import app.events.ExpandAppBarEvent
import app.events.GroupsTabEvent
import app.events.OpenInputEvent
import app.events.SavedTabEvent
import app.events.SharedTabEvent

@Suppress("TooManyFunctions")
class FeedsTabsFragment : Fragment() {

    /**
     * The title is an untranslated key that getPageTitle maps to a string resource and that is
     * sent to Tracker. The Lazy creates each tab's fragment once and shares it between getItem and
     * onTabSelected.
     */
    class TabEntry(
            val title: String,
            val fragmentProvider: Lazy<ReloadableListFragment>
    )

    /**
     * These indexes match the keys in tabs. When getCount is 2, tabs 2 and 3 do not exist in the
     * TabLayout.
     */
    private val savedTab = 1
    private val sharedTab = 2
    private val groupsTab = 3

    /**
     * Keys 0 to 3 are the pager positions; getItem and getPageTitle look fragments and titles up
     * by position.
     */
    private val tabs: HashMap<Int, TabEntry> = hashMapOf(
            Pair(0, TabEntry("Feed", lazy { FeedFragment() })),
            Pair(1, TabEntry("Saved for Later", lazy { SavedListFragment() })),
            Pair(2, TabEntry("Recommendations", lazy { RecommendationsFragment() })),
            Pair(3, TabEntry("Groups", lazy { GroupListFragment() })
            ))

    val appBarLayout: AppBarLayout by findFragmentView(R.id.feed_app_bar_layout)
    val logoImage: ImageView by findFragmentView(R.id.feed_logo)
    val tabLayout: TabLayout by findFragmentView(R.id.feed_tabs)
    val pager: ViewPager by findFragmentView(R.id.feeds_pager)

    /**
     * Read from the application object when the fragment is constructed, so it does not depend on
     * the fragment being attached.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get())

    /**
     * Evaluated once per fragment, so a later change to the user is not reflected in the tab
     * count. With no current user it is false, which gives 2 tabs.
     */
    private val isInOrg = lazy {
        val user = TelvodorApplication.getCurrentUser()
        user?.isInOrg ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feeds, container, false)
    }

    /**
     * Recorded through CrashReporter when getItem finds no fragment at all.
     */
    @SuppressWarnings("SwallowedException")
    class NoFragmentException : Exception()

    override fun onResume() {
        super.onResume()
        activity?.let {
            it.runOnUiThread(ActionRunnable(it, this))
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the fragment has no context, the whole view setup is skipped.
        context ?: return
        val context = context!!
        pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Reloads the newly shown page and tracks it under its untranslated key, for example
            // "Feed" for position 0.
            override fun onPageSelected(position: Int) {
                this@FeedsTabsFragment.onTabSelected(position)
                tabs[position]?.title?.let { Tracker.trackScreen(it) }
            }
        })
        val pagerAdapter = TabsPagerAdapter(childFragmentManager)
        pager.adapter = pagerAdapter
        // There are never more than 4 pages, so this keeps every page's fragment created while the
        // pager exists.
        pager.offscreenPageLimit = 4
        // Must run after the adapter is set, because the tabs are built from the adapter's count
        // and page titles.
        tabLayout.setupWithViewPager(pager)

        val isLightText = preferences.getBoolean("useLightText", false)
        val brandColor: Int = preferences.getInt("brandColor", -1)

        val selectedTabColor = if (!isLightText) R.color.alpha50_ebony else R.color.alpha30_white
        // The first argument is the normal colour and the second the selected colour. So with
        // light text, unselected tabs use alpha30_white and the selected tab uses white.
        tabLayout.setTabTextColors(
                ContextCompat.getColor(context, selectedTabColor),
                ContextCompat.getColor(context, if (isLightText) R.color.white else R.color.ebony)
        )
        val selectedColor = ContextCompat.getColor(context, selectedTabColor)
        // A stored brand colour is only used as a flag here. If it is set, the indicator uses the
        // same alpha colour as the unselected text; if it is missing (-1), the indicator is blue.
        val selectionColor = if (brandColor != -1) {
            selectedColor
        } else {
            ContextCompat.getColor(context, R.color.blue)
        }
        tabLayout.setSelectedTabIndicatorColor(selectionColor)
        styleTabs(tabLayout, context, selectedColor, ContextCompat.getColor(context, if (isLightText) R.color.white else R.color.ebony))

        requireView().findViewById<LinearLayout>(R.id.overdue_button).setOnClickListener(TabClickListener(this, 0))
        requireView().findViewById<LinearLayout>(R.id.due_soon_button).setOnClickListener(TabClickListener(this, 1))
        requireView().findViewById<LinearLayout>(R.id.assignments_total_button).setOnClickListener(TabClickListener(this, 2))

        // Page 0 is shown first, so the counts are loaded for position 0.
        loadCounts(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExpandAppBarEvent(expandAppBarEvent: ExpandAppBarEvent) {
        // The app bar is expanded, with animation, only when a "logo" string preference exists;
        // otherwise the event is ignored.
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        val logo = preferences.getString("logo", null)
        if (logo != null) {
            appBarLayout.setExpanded(true, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(errorEvent: ErrorEvent) {
        throw NullPointerException()
    }

    /**
     * Only the visible page's fragment reaches the resumed state. Neighbouring pages are kept
     * alive by offscreenPageLimit but stay started.
     */
    inner class TabsPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return if (isInOrg.value) {
                4
            } else {
                2
            }
        }

        override fun getItem(position: Int): Fragment {
            // An unknown position falls back to the shared Feed fragment. A blank Fragment plus a
            // crash report is used only if entry 0 is missing too.
            return tabs[position]?.fragmentProvider?.value ?: tabs[0]?.fragmentProvider?.value ?: Fragment().also {
                CrashReporter.recordException(NoFragmentException())
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Maps the key to a string resource; "Recommendations" shows R.string.shared. An
            // unknown key or position gives an empty title.
            return tabs[position]?.title?.let {
                val context = this@FeedsTabsFragment
                when (it) {
                    "Feed" -> context.getString(R.string.feed)
                    "Saved for Later" -> context.getString(R.string.saved)
                    "Recommendations" -> context.getString(R.string.shared)
                    "Groups" -> context.getString(R.string.groups)
                    else -> {
                        ""
                    }
                }
            } ?: ""
        }
    }

    /**
     * A stored total of -1 means the counts were never saved, so they are fetched on the io
     * scheduler and handled on the main thread. Otherwise the saved values are used directly.
     * Either way, the TextViews are only filled when the total is positive and tabPosition is 0.
     * For example, a total of 5 on tab 0 fills all three counts and posts RequiredButtonsRunnable
     * with 0, while tab 1 or a total of 0 posts it with 1.
     */
    fun loadCounts(tabPosition: Int) {
        val stored = preferences.getInt("recommendedLearningTotal", -1)
        if (stored == -1) {
            Api.createApiService().getHighLevelCounts().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ResponseCallback({
                        // The preference is read again with default 0, so the counts are shown
                        // only if a positive total is stored by the time this runs.
                        val prefRequiredCount = preferences.getInt("recommendedLearningTotal", 0)
                        if (prefRequiredCount > 0 && tabPosition == 0) {
                            requireView().findViewById<TextView>(R.id.total_assignments_count)
                                    .text = prefRequiredCount.toString()
                            requireView().findViewById<TextView>(R.id.overdue_count)
                                    .text = preferences.getInt("recommendedLearningOverdue", 0).toString()
                            requireView().findViewById<TextView>(R.id.due_soon_count)
                                    .text = preferences.getInt("recommendedLearningDueSoon", 0).toString()

                            activity?.runOnUiThread(RequiredButtonsRunnable(this, 0))
                        } else {
                            activity?.runOnUiThread(RequiredButtonsRunnable(this, 1))
                        }
                    }, 21),
                            RequestCallbacks.LOAD_COUNTS_FAILED)
        } else {
            // This branch matches the logic of updateCounts.
            val prefRequiredCount = preferences.getInt("recommendedLearningTotal", 0)
            if (prefRequiredCount > 0 && tabPosition == 0) {
                requireView().findViewById<TextView>(R.id.total_assignments_count)
                        .text = prefRequiredCount.toString()
                requireView().findViewById<TextView>(R.id.overdue_count)
                        .text = preferences.getInt("recommendedLearningOverdue", 0).toString()
                requireView().findViewById<TextView>(R.id.due_soon_count)
                        .text = preferences.getInt("recommendedLearningDueSoon", 0).toString()

                activity?.runOnUiThread(RequiredButtonsRunnable(this, 0))
            } else {
                activity?.runOnUiThread(RequiredButtonsRunnable(this, 1))
            }
        }
    }

    fun onTabSelected(tabPosition: Int) {

        // Accessing the value creates the tab's fragment if the pager has not yet done so. A
        // position with no entry reloads nothing but still refreshes the counts.
        tabs[tabPosition]?.fragmentProvider?.value?.reload(true)

        loadCounts(tabPosition)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(assignmentsViewAllEvent: AssignmentsViewAllEvent) {
        // This uses the activity's fragment manager, not this fragment's childFragmentManager. The
        // named back stack entry lets back return to the tabs.
        activity?.supportFragmentManager?.let {
            val instanceFragment = AssignmentsListFragment()
            it.beginTransaction().run {
                replace(R.id.feeds_tab_container, instanceFragment, null)
                addToBackStack("assignments_view_all")
                commit()
            }
        }
    }

    /**
     * Sticky, so an event posted before onStart is still delivered. Unlike the tab events it is
     * removed before the card opens, so a later registration does not open the card again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(openInputEvent: OpenInputEvent) {
        EventBus.getDefault().removeStickyEvent(openInputEvent)
        activity?.supportFragmentManager?.let {
            val instanceFragment: Fragment
            // Only the type "group" opens a group's posts, under the "groupId" key. Every other
            // type goes to InputFeedFragment2 with both "id" and "type".
            if (openInputEvent.type == "group") {
                instanceFragment = GroupPostsListFragment().apply {
                    arguments = Bundle().apply {
                        putLong("groupId", openInputEvent.id)
                    }
                }
            } else {
                instanceFragment = InputFeedFragment2().apply {
                    arguments = Bundle().apply {
                        putLong("id", openInputEvent.id)
                        putString("type", openInputEvent.type)
                    }
                }
            }
            it.beginTransaction().run {
                replace(R.id.feeds_tab_container, instanceFragment, null)
                addToBackStack("singleCard")
                commit()
            }
        }
    }

    /**
     * Sticky, so a tab switch posted before registration is applied once the fragment starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(savedTabEvent: SavedTabEvent) {
        // getTabAt gives null when the tab does not exist, for example the Saved tab index is fine
        // but Groups is null for users outside an org. In that case nothing is selected, but the
        // event is still removed.
        tabLayout.getTabAt(savedTab)?.select()
        EventBus.getDefault().removeStickyEvent(savedTabEvent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(sharedTabEvent: SharedTabEvent) {
        tabLayout.getTabAt(sharedTab)?.select()
        EventBus.getDefault().removeStickyEvent(sharedTabEvent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(groupsTabEvent: GroupsTabEvent) {
        tabLayout.getTabAt(groupsTab)?.select()
        EventBus.getDefault().removeStickyEvent(groupsTabEvent)
    }

    companion object {
        /**
         * Fills the same three counts from preferences as loadCounts without a fetch. It reads the
         * fragment's private preferences, which the companion object can access.
         */
        fun updateCounts(fragment: FeedsTabsFragment, tabPosition: Int) {
            val prefRequiredCount = fragment.preferences.getInt("recommendedLearningTotal", 0)
            if (prefRequiredCount > 0 && tabPosition == 0) {

                fragment.requireView().findViewById<TextView>(R.id.total_assignments_count)
                        .text = prefRequiredCount.toString()
                fragment.requireView().findViewById<TextView>(R.id.overdue_count)
                        .text = fragment.preferences.getInt("recommendedLearningOverdue", 0).toString()
                fragment.requireView().findViewById<TextView>(R.id.due_soon_count)
                        .text = fragment.preferences.getInt("recommendedLearningDueSoon", 0).toString()

                fragment.activity?.runOnUiThread(RequiredButtonsRunnable(fragment, 0))
            } else {
                fragment.activity?.runOnUiThread(RequiredButtonsRunnable(fragment, 1))
            }
        }
    }
}
