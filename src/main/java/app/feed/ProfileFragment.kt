/*
 * Shows the signed-in user's own profile: name, avatar, an engaged-learner label with a spinner
 * ring, and follower, following and skill counts, plus eight buttons that each open a profile tab.
 * Between onStart and onStop it watches the current profile's row in the "user" table. Each
 * emission rebuilds user from the first row and redraws the view. The companion builds either this
 * fragment or a UserProfileFragment for another user, and logs an analytics event for each profile
 * it builds.
 */
package app.feed

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.feed2.Tracker
import app.ui.hide
import app.ui.show
import app.ui.showGradientSpinner
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.User
import com.telvodor.android.services.AnalyticsEvent
import kotlinx.android.synthetic.main.fragment_profile.*
import androidx.preference.PreferenceManager
import app.feed2.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ProfileFragment : BaseUserFragment() {

    /**
     * Starts from the cached current user, so the showUser call in onViewCreated has data before
     * the database query first emits.
     */
    override var user: User? = TelvodorApplication.currentUser
    private var userRow: Disposable? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)

    }

    /** The user's name, avatar and counts; shown again each time the user's row changes (a profile edit saved). */
    private fun showUser() {
        // Copies the mutable property into a local so the null check smart-casts and holds for the
        // whole method.
        val user = user

        if (user != null) {
            profile_name.text = user.name

            user.loadAvatarImage(profile_avatar, true)

            // Comparing with true treats a null flag as not engaged.
            if (user.isEngaged == true) {
                active_learner_label.show()

                profile_avatar_wrapper.showGradientSpinner()
            }

            // A null count leaves the text the layout or an earlier draw put there.
            user.FollowerCount?.toInt()?.let {
                followers_count.text = it.toString()
            }

            user.FollowingCount?.toInt()?.let {
                following_count.text = it.toString()
            }

            // The skill figure is how many tag names there are: three names show "3".
            user.tagNames?.let {
                skill_count.text = it.count().toString()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showUser()

        activity?.let {
            // The default of true keeps the knowledge center visible when the preference was never
            // written. Only an explicit false hides it.
            if (PreferenceManager
                        .getDefaultSharedPreferences(it)
                        .getBoolean("canViewKnowledgeCenter", true) == false) {
                knowledge_center.hide()
            }
        }

        // Each button passes a different index, 0 through 7, which is how the shared listener
        // class tells the tabs apart.
        profile_settings_button.setOnClickListener(ProfileTabClickListener(this, 0))
        followers_button.setOnClickListener(ProfileTabClickListener(this, 1))
        following_button.setOnClickListener(ProfileTabClickListener(this, 2))
        skills_button.setOnClickListener(ProfileTabClickListener(this, 3))
        collection_button.setOnClickListener(ProfileTabClickListener(this, 4))
        pathways_button.setOnClickListener(ProfileTabClickListener(this, 5))
        targets_button.setOnClickListener(ProfileTabClickListener(this, 6))
        knowledge_center_button.setOnClickListener(ProfileTabClickListener(this, 7))
    }

    override fun onStart() {
        super.onStart()
        // Each emission runs the query on the main thread. The cursor is closed by use. An empty
        // result keeps the old user, but the view is still redrawn.
        userRow = TelvodorApplication.getDatabase().createQuery("user", UserRepository.currentProfileId())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { query -> query.run().use { if (it != null && it.moveToFirst()) user = User.CREATOR.buildFromCursor(it) }; showUser() }
    }

    override fun onStop() {
        super.onStop()
        // Disposing here stops redraws while the fragment is stopped. onStart makes a fresh
        // subscription each time it runs.
        userRow?.dispose()
    }

    companion object ProfileFragmentFactory {
        val KNOWLEDGE_CENTER_URL: Uri = Uri.parse("https://help.example/hc/en-us/sections/360009458533")

        /**
         * Always passes isRoot false, so this yields a UserProfileFragment, even for the signed-in
         * user's own id.
         */
        fun newInstance(userId: String): Fragment {
            return create(userId, false)
        }

        /**
         * A ProfileViewed event is tracked on every call, before the fragment is shown. A root
         * profile gets a bare ProfileFragment with no arguments, and the user comes from
         * TelvodorApplication.currentUser. Any other profile gets a UserProfileFragment whose
         * arguments carry the id.
         */
        fun create(userId: String, isRoot: Boolean): Fragment {
            var profileFragment: Fragment

            val properties = com.segment.analytics.Properties()
            properties.put("UserId", userId)

            if (isRoot) {
                properties.put("ProfileOwnerId", "self")
                Tracker.track(AnalyticsEvent.ProfileViewed, properties)

                profileFragment = ProfileFragment()
            }
            else {
                properties.put("ProfileOwnerId", userId)
                Tracker.track(AnalyticsEvent.ProfileViewed, properties)

                profileFragment = UserProfileFragment()

                val bundle = Bundle()
                bundle.putString("userProfileId", userId)
                // Always false here, because only the non-root branch builds a bundle.
                bundle.putBoolean("rootFragment", isRoot)
                profileFragment.arguments = bundle
            }

            return profileFragment
        }
    }
}
