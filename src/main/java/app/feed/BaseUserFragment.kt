/*
 * Base for fragments that show a user: subclasses build the view in createContentView, and
 * onCreateView records the parent container's id so later content fragments can be stacked into
 * that same container. The user field supplies both the profile key passed to the fragment factory
 * and the extra sent to the profile settings screen.
 */
package app.feed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.feed2.FeatureFlags
import com.telvodor.android.activities.ProfileSettingsActivity
import com.telvodor.android.activities.SkillsActivity
import com.telvodor.android.activities.TopicsActivity
import com.telvodor.android.model.User

abstract class BaseUserFragment : Fragment() {
    open var user: User? = null
    var containerId = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = createContentView(inflater, container)
        // With no container, the inflated view is dropped and null is returned; containerId then
        // keeps its old value, which is 0 by default.
        containerId = container?.id ?: return null
        return view
    }

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View

    /**
     * Does nothing if there is no activity, the activity is finishing or destroyed, or the user or
     * its profile key is null. Otherwise the new fragment is added on top of this one, not swapped
     * in, and the back stack entry lets Back remove it.
     */
    fun replaceContentFragment(factory: (Long) -> Fragment?) {
        activity?.let { activity ->
            if (!activity.isFinishing &&
                !activity.isDestroyed
            ) {
                val id = user?.userProfileKey ?: return@let
                val fragment = factory(id)
                val transaction = activity.supportFragmentManager.beginTransaction()
                transaction.add(containerId, fragment!!)
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }
    }

    fun openProfileSettings() {
        val intent = Intent(activity, ProfileSettingsActivity::class.java)
        intent.putExtra("user", user)
        startActivity(intent)
    }

    fun openSkillsOrTopics() {
        startActivity(
            if (FeatureFlags.allowManageSkills) Intent(
                activity,
                SkillsActivity::class.java
            ) else Intent(
                activity,
                TopicsActivity::class.java
            )
        )
    }
}
