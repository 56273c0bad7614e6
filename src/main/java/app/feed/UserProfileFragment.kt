/*
 * Shows a user's profile screen: a header with avatar, name, bio and counts, a follow or settings
 * control, and three tabs for collection, pathways and plans. On view creation, loadUser either
 * asks the API for the signed-in user's profile or opens a database query for the profile's user
 * row; results reach the fragment through the dispatcher callbacks. bindProfile fills the header
 * from the inherited user and may swap this fragment for a private-profile fragment. The pager
 * adapter creates each tab fragment once and keeps it in a field, so the page-change listener can
 * refresh the selected tab. That listener reloads a tab each time it is selected.
 */
package app.feed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.callbacks.CallbackDispatcher
import app.callbacks.CallbackDispatcher3
import app.dispatch.DispatchRunnable
import app.feed2.InitialDataCallback
import app.ui.ErrorHandler
import app.ui.UiHelper
import app.ui.hide
import app.ui.show
import app.ui.showGradientSpinner
import app.ui.styleTabs
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.User
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat

/**
 * Profile screen for the user whose id arrives in the fragment arguments; the user model itself is
 * held in the inherited user property.
 */
class UserProfileFragment : BaseUserFragment() {

    companion object {
        const val DEFAULT_ARG = 0
    }

    /**
     * Set in onViewCreated; it fills the three tab fields below as the pager asks for pages.
     */
    var pagerAdapter: ProfilePagerAdapter? = null
    /**
     * Created by the adapter on first request for position 0 or any position other than 1 and 2;
     * null until then, so the page listener's calls skip it.
     */
    @JvmField
    var collectionFragment: ProfileCollectionFragment? = null
    @JvmField
    var pathwaysFragment: ProfilePathwaysFragment? = null
    /**
     * Created by the adapter for position 2; reloaded through fetchTargets when that tab is
     * selected.
     */
    var plansFragment: ProfileTargetsFragment? = null


    /**
     * Read from the "userProfileId" argument; loadUser stops before querying the database while it
     * is null.
     */
    var userProfileId: String? = null
    /**
     * When true the back arrow stays hidden.
     */
    var rootFragment = false
    /**
     * Live database query for this profile's row; disposed before each new query and when the view
     * or fragment is destroyed.
     */
    var userSubscription: Disposable? = null
    /**
     * Last avatar URL loaded, so a rebind with an unchanged URL does not reload the image.
     */
    var pictureUrl: String? = null
    /**
     * True when the signed-in user's profile id equals userProfileId; decides between the settings
     * icon and the follow button.
     */
    @JvmField
    var isOwnProfile = false
    /** The active-learner sheet last shown from this profile, so a second tap does not stack another. */
    @JvmField
    var actionCallback: Fragment? = null
    var loadOnResume = true
    /**
     * Set as soon as the private-profile swap is attempted, even if the activity is already gone.
     */
    var lockedShown = false

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_profile_other, container, false)
    }

    /**
     * With no arguments, or no "userProfileId" argument, the method returns early, so rootFragment
     * keeps its false default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments ?: return
        this.userProfileId = arguments.getString("userProfileId") ?: return
        rootFragment = arguments.getBoolean("rootFragment")
    }

    override fun onDestroyView() {
        // Disposing here stops database updates from reaching bindProfile once the views it looks
        // up are gone.
        userSubscription?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing again is harmless for an already disposed subscription and covers the case
        // where no view was ever destroyed.
        userSubscription?.dispose()
    }

    /**
     * Starts loading the user before the pager is built, then wires tabs and click listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!rootFragment) {
            requireView().findViewById<ImageView>(R.id.profile_back).visibility = View.VISIBLE
        }

        loadUser()

        pagerAdapter = ProfilePagerAdapter(childFragmentManager)
        // With a limit of 3 and only three pages, every tab fragment stays alive once created.
        requireView().findViewById<ViewPager>(R.id.profile_pager).offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.profile_pager).adapter = pagerAdapter
        requireView().findViewById<ViewPager>(R.id.profile_pager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each selection reloads that tab's data, so switching back to a tab refreshes it; a
            // tab fragment not yet created is skipped.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> collectionFragment?.reloadFirstPage()
                    1 -> pathwaysFragment?.fetchPathways()
                    2 -> plansFragment?.fetchTargets()
                }
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }
        })

        // Binding the tabs to the pager takes their titles from the adapter's getPageTitle.
        requireView().findViewById<TabLayout>(R.id.profile_tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.profile_pager))
        run { styleTabs(requireView().findViewById<TabLayout>(R.id.profile_tabs), context ?: return, ContextCompat.getColor(context ?: return, R.color.alpha50_ebony), ContextCompat.getColor(context ?: return, R.color.ebony)) }

        // Each view gets its own index, 0 to 9, so a label and its count (for example followers 4
        // and followers count 5) are reported separately.
        requireView().findViewById<FrameLayout>(R.id.profile_follow_button).setOnClickListener(ProfileClickListener(this, 0))
        requireView().findViewById<ImageView>(R.id.profile_settings).setOnClickListener(ProfileClickListener(this, 1))
        requireView().findViewById<TextView>(R.id.profile_topics).setOnClickListener(ProfileClickListener(this, 2))
        requireView().findViewById<TextView>(R.id.profile_topics_count).setOnClickListener(ProfileClickListener(this, 3))
        requireView().findViewById<TextView>(R.id.profile_followers).setOnClickListener(ProfileClickListener(this, 4))
        requireView().findViewById<TextView>(R.id.profile_followers_count).setOnClickListener(ProfileClickListener(this, 5))
        requireView().findViewById<TextView>(R.id.profile_following).setOnClickListener(ProfileClickListener(this, 6))
        requireView().findViewById<TextView>(R.id.profile_following_count).setOnClickListener(ProfileClickListener(this, 7))
        requireView().findViewById<ImageView>(R.id.profile_back).setOnClickListener(ProfileClickListener(this, 8))
        requireView().findViewById<CardView>(R.id.active_learner_label).setOnClickListener(ProfileClickListener(this, 9))
    }

    /**
     * Resume behaviour means only the visible page reaches the resumed state; the others stay
     * started.
     */
    inner class ProfilePagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return 3
        }

        /**
         * FragmentPagerAdapter only calls this when its manager holds no fragment for the
         * position, and the fields here keep the created instance for later refresh calls.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                1 -> {
                    if (pathwaysFragment == null) {
                        pathwaysFragment = ProfilePathwaysFragment()
                    }
                    return pathwaysFragment!!
                }
                2 -> {
                    if (plansFragment == null) {
                        plansFragment = ProfileTargetsFragment()
                    }
                    return plansFragment!!
                }
                else -> {
                    if (collectionFragment == null) {
                        collectionFragment = ProfileCollectionFragment()
                    }
                    return collectionFragment!!
                }
            }
        }

        /**
         * Titles follow the same order as getItem: 0 collection, 1 pathways, anything else plans.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> getString(R.string.collection)
                1 -> getString(R.string.pathways)
                else -> getString(R.string.plans)
            }
        }
    }

    /**
     * Only result codes of RESULT_OK with request 2 (recommend) or 4 (report) show a snackbar; the
     * view check prevents a snackbar after the view is destroyed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val view = view ?: return
        when {
            requestCode == 2 && resultCode == Activity.RESULT_OK -> {
                UiHelper.showIconSnackbar(R.string.item_recommended, R.drawable.complete_white_small, R.color.blue, view)
            }
            requestCode == 4 && resultCode == Activity.RESULT_OK -> {
                UiHelper.showIconSnackbar(R.string.reported, R.drawable.complete_white_small, R.color.blue, view)
            }
        }
    }

    /**
     * With no signed-in user cached, it fetches the current user's profile on the io scheduler and
     * returns without querying the profile row. Otherwise it sets isOwnProfile, e.g. signed-in id
     * "a" and argument "a" gives true, and observes the row on the main thread.
     */
    fun loadUser() {
        val user = TelvodorApplication.getCurrentUser()
        if (user == null) {
            val errorHandler = object : ErrorHandler() {
                override fun onGeneralError() {
                    // The error path only posts its runnable while the activity is alive and not
                    // finishing.
                    val act = activity ?: return
                    if (act.isFinishing() || act.isDestroyed()) {
                        return
                    }
                    act.runOnUiThread(DispatchRunnable(this@UserProfileFragment));
                }

            }

            Api.createApiService().getCurrentUserProfile()
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(InitialDataCallback(errorHandler, 2), InitialDataCallback(errorHandler, 3))
            return
        } else {
            isOwnProfile = user.UserProfileId == userProfileId
        }
        val userProfileId = userProfileId ?: return
        // The profile id is passed as a bound argument, not spliced into the SQL
        val sql = "SELECT * FROM user WHERE UserProfileId=?";
        // Dropping the previous query keeps repeated loads from stacking two observers on the same
        // row.
        userSubscription?.dispose()
        this.userSubscription = TelvodorApplication.getDatabase().createQuery("user", sql, userProfileId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CallbackDispatcher(this), CallbackDispatcher3.byteEncoder)

    }

    /**
     * Returns quietly until the inherited user is set, so it can be called before loading
     * finishes.
     */
    fun bindProfile() {

        val user = user ?: return

        if (isOwnProfile) {
            requireView().findViewById<ImageView>(R.id.profile_settings).setVisibility(View.VISIBLE)

        } else {
            // Only an explicit false locks the profile; a null viewersCanFollow still shows the
            // follow button. Returning here skips the stats, avatar and counts.
            if (user.viewersCanFollow == false) {
                showLockedFragment()
                return
            }

            requireView().findViewById<FrameLayout>(R.id.profile_follow_button).setVisibility(View.VISIBLE)
            updateFollowButton()
            // Skill counts are shown only on the user's own profile.
            requireView().findViewById<TextView>(R.id.profile_topics_count).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.profile_topics).setVisibility(View.GONE)

        }
        val profile_stats = requireView().findViewById<LinearLayout>(R.id.profile_stats)
        profile_stats.setVisibility(View.VISIBLE)

        val oldPictureUrl = pictureUrl
        // TextUtils.equals treats two nulls as equal, so a user without a picture does not trigger
        // a load on every bind.
        val loadImage = !TextUtils.equals(oldPictureUrl, user.Picture)
        if (loadImage) {
            pictureUrl = user.Picture
            val profile_avatar = requireView().findViewById<ImageView>(R.id.profile_avatar)
            user.loadAvatarImage(profile_avatar, true)
        }
        val isEngaged = user.IsEngaged
        // The label and spinner are shown only when IsEngaged is true; nothing here hides them
        // again on a later bind.
        if (isEngaged != null && isEngaged == true) {
            show(requireView().findViewById<CardView>(R.id.active_learner_label))
            showGradientSpinner(requireView().findViewById<RelativeLayout>(R.id.profile_avatar_wrapper))
        }

        val profile_name = requireView().findViewById<TextView>(R.id.profile_name)
        var displayName = user.displayName
        profile_name.setText(displayName)



        val profile_bio = requireView().findViewById<TextView>(R.id.profile_bio)
        val displayBio = user.displayBio
        profile_bio?.setText(displayBio)

        // A null or empty bio leaves zero-length text, so the bio line is hidden instead of
        // leaving a blank gap.
        if (requireView().findViewById<TextView>(R.id.profile_bio).getText().length == 0) {
            hide(requireView().findViewById<TextView>(R.id.profile_bio))
        }

        val profile_followers_count = requireView().findViewById<TextView>(R.id.profile_followers_count)
        val followerCount = user.FollowerCount;
        if (followerCount != null) {
            profile_followers_count?.setText(formatCount(followerCount))
            // Exactly 1 picks the singular label; 0 and larger counts use the plural.
            requireView().findViewById<TextView>(R.id.profile_followers).setText(getString(if (followerCount == 1) R.string.follower else R.string.followers))
        }

        val profile_following_count = requireView().findViewById<TextView>(R.id.profile_following_count)
        val followingCount = user.FollowingCount
        // A null count leaves the previous text in place.
        if (followingCount != null) {
            profile_following_count.setText( formatCount(followingCount))
        }

        val topicCount = user.topicCount
        val profile_topics_count = requireView().findViewById<TextView>(R.id.profile_topics_count)
        profile_topics_count.setText(topicCount.toString())
        // Same singular rule as followers: a topic count of 1 reads as "skill".
        requireView().findViewById<TextView>(R.id.profile_topics).setText(getString(if (topicCount == 1) R.string.skill else R.string.skills))
    }

    /**
     * Removes this fragment and adds a PrivateProfileFragment to containerId in one transaction.
     * Adding it to the back stack lets Back reverse both steps, bringing this fragment back.
     */
    fun showLockedFragment() {
        lockedShown = true
        val activity: FragmentActivity = getActivity() ?: return
        if (activity.isFinishing() || activity.isDestroyed()) {
            return
        }

        val privateProfileFragment = PrivateProfileFragment()
        val fragmentManager = activity.getSupportFragmentManager()
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.remove(this@UserProfileFragment)
        fragmentTransaction.add(containerId, privateProfileFragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    fun updateFollowButton() {
        // Skipped when detached, because requireView and resources need an attached fragment.
        if (isAdded()) {
            var user = this.user
            // A missing user or a null UserFollows both render the not-following state.
            val userFollows = user != null && user.UserFollows == true
            if (userFollows) {
                requireView().findViewById<FrameLayout>(R.id.profile_follow_button).setBackgroundResource(R.drawable.dg_toggle_on_background)
                requireView().findViewById<TextView>(R.id.profile_follow_button_text).setTextColor(resources.getColorStateList(R.color.dg_toggle_on_text_color))
                requireView().findViewById<TextView>(R.id.profile_follow_button_text).setText(R.string.following)
                requireView().findViewById<TextView>(R.id.profile_follow_button_text).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.complete_white_small, 0, 0, 0)
            } else {
                requireView().findViewById<FrameLayout>(R.id.profile_follow_button).setBackgroundResource(R.drawable.dg_toggle_off_background)
                requireView().findViewById<TextView>(R.id.profile_follow_button_text).setTextColor(resources.getColorStateList(R.color.dg_toggle_off_text_color))
                requireView().findViewById<TextView>(R.id.profile_follow_button_text).setText(R.string.follow)
                requireView().findViewById<TextView>(R.id.profile_follow_button_text).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_plus_blue_small, 0, 0, 0)
            }
        }
    }

    // Counts of a thousand or more are shown in thousands, e.g. "1.5K"
    fun formatCount(count: Int): String {
        // 999 stays "999"; 1000 becomes 1.0, and "#.#" drops the zero to give "1K"; 12345 gives
        // 12.345, rounded to one decimal as "12.3K". Values of a million or more stay in
        // thousands, e.g. "1000K".
        return if (count < 1000) count.toString() else DecimalFormat("#.#").format(count / 1000.0) + "K"
    }


}
