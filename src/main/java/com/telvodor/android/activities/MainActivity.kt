package com.telvodor.android.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import app.callbacks.CallbackDispatcher
import app.callbacks.ConnectionAwareActivity
import app.callbacks.CountBadgeUpdater
import app.dispatch.DispatchRunnable
import app.events.LoggedOutEvent
import app.events.OpenContentEvent
import app.events.OpenInputEvent
import app.events.OpenProfileEvent
import app.events.SavedTabEvent
import app.events.SharedTabEvent
import app.events.ShowBrowseEvent
import app.events.ShowDashboardEvent
import app.events.ShowIndexEvent
import app.events.ShowNotificationsEvent
import app.events.ShowQueueEvent
import app.events.ShowRecommendationsEvent
import app.feed.AddContentBottomSheet
import app.feed.BrowseTabFragment
import app.feed.FeedsTabContainerFragment
import app.feed.NotificationsTabFragment
import app.feed.ProfileTabFragment
import app.feed2.AuthSession
import app.feed2.UserRepository
import app.ui.BiometricAuthenticator
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.telvodor.android.R
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.views.MainTabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: a pager of home, browse, add, notifications and profile under the tab bar
 * `main_tabs`. The add tab opens AddContentBottomSheet and goes back to the previous tab.
 */
class MainActivity : ConnectionAwareActivity() {

    private val subscriptions = CompositeDisposable()
    private var previousIndex = DEFAULT_INDEX

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val pager = findViewById<ViewPager>(R.id.main_pager)
        val tabs = findViewById<MainTabLayout>(R.id.main_tabs)
        pager.adapter = MainPagerAdapter(supportFragmentManager)
        pager.offscreenPageLimit = TAB_TYPES.size
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (position == ADD_INDEX) {
                    AddContentBottomSheet().show(supportFragmentManager, "add_content")
                    tabs.check(previousIndex)
                } else {
                    previousIndex = position
                }
            }
        })
        tabs.setupWithViewPager(pager)

        // The notifications badge shows while either stored count is positive.
        val preferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this))
        val notificationCountPref = preferences.getInteger("notificationCount", 0)
        val requiredCountPref = preferences.getInteger("requiredLearningItemCount", 0)
        subscriptions.add(notificationCountPref.asObservable().observeOn(AndroidSchedulers.mainThread())
            .subscribe(CountBadgeUpdater(this, requiredCountPref, 0)))
        subscriptions.add(requiredCountPref.asObservable().observeOn(AndroidSchedulers.mainThread())
            .subscribe(CountBadgeUpdater(this, notificationCountPref, 1)))

        // The profile tab shows the current user's avatar.
        val onUserLoaded: Consumer<Any> = CallbackDispatcher(this)
        subscriptions.add(TelvodorApplication.getDatabase().createQuery("user", UserRepository.currentProfileId())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onUserLoaded))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The clipboard can be read only while the window has focus.
        if (hasFocus) {
            runOnUiThread(DispatchRunnable(this))
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        subscriptions.dispose()
        super.onDestroy()
    }

    private fun showTab(index: Int) {
        findViewById<MainTabLayout>(R.id.main_tabs).check(index)
    }

    // The deep-link events are sticky, since LandingActivity posts them before this screen starts.

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: OpenContentEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        showTab(DEFAULT_INDEX)
        EventBus.getDefault().postSticky(OpenInputEvent(event.id, event.type))
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: ShowBrowseEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        showTab(BROWSE_INDEX)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: ShowIndexEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        showTab(DEFAULT_INDEX)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: ShowDashboardEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        showTab(DEFAULT_INDEX)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: ShowQueueEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        showTab(DEFAULT_INDEX)
        EventBus.getDefault().postSticky(SavedTabEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: ShowRecommendationsEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        showTab(DEFAULT_INDEX)
        EventBus.getDefault().postSticky(SharedTabEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: ShowNotificationsEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        showTab(NOTIFICATIONS_INDEX)
    }

    /** A profile opens on the home tab, where FeedsTabContainerFragment shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OpenProfileEvent) {
        showTab(DEFAULT_INDEX)
    }

    /**
     * An expired session is restored by a biometric prompt and the session's renewal, or else the user is logged out:
     * also when the renewal fails (the server has ended the session).
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: LoggedOutEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        BiometricAuthenticator(this).authenticate({
            AuthSession.refreshSession {
                runOnUiThread {
                    if (AuthSession.authStatus != 4) return@runOnUiThread TelvodorApplication.logout(this, true)
                    AuthSession.markBiometricPrompt()
                    refreshUserSettings()
                }
            }
        }, {
            TelvodorApplication.logout(this, true)
        }, false)
    }

    class MainPagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = TAB_TYPES.size

        override fun getPageTitle(position: Int): CharSequence = TAB_TYPES[position]

        override fun getItem(position: Int): Fragment = when (position) {
            DEFAULT_INDEX -> FeedsTabContainerFragment()
            BROWSE_INDEX -> BrowseTabFragment()
            NOTIFICATIONS_INDEX -> NotificationsTabFragment()
            PROFILE_INDEX -> ProfileTabFragment()
            else -> Fragment()
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        const val BROWSE_INDEX = 1
        const val ADD_INDEX = 2
        const val NOTIFICATIONS_INDEX = 3
        const val PROFILE_INDEX = 4
        val TAB_TYPES = arrayOf("home", "browse", "add_modal", "notifications", "profile")
    }
}
