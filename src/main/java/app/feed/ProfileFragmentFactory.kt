/*
 * Builds a ProfileTargetsFragment carrying the fullScreen flag and starts loading the user's
 * targets before returning it.
 */
package app.feed

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.telvodor.android.TelvodorApplication

internal class ProfileFragmentFactory(private val fullScreen: Boolean) : (Long) -> Fragment {
    override fun invoke(userKey: Long): Fragment {
        val targetsFragment = ProfileTargetsFragment()
        val args = Bundle()
        args.putBoolean("fullScreen", fullScreen)
        targetsFragment.arguments = args
        val currentUser = TelvodorApplication.getCurrentUser()
        // The flag is true only when a user is signed in, their profile key is set, and it equals
        // the requested key.
        targetsFragment.loadTargets(userKey, currentUser != null && currentUser.userProfileKey != null && currentUser.userProfileKey!!.toLong() == userKey)
        return targetsFragment
    }
}
