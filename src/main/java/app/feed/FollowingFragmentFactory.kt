/*
 * Builds a FollowersFragment for one user, with the user key and following=true as its arguments.
 */
package app.feed

import android.os.Bundle
import androidx.fragment.app.Fragment

internal object FollowingFragmentFactory : (Long) -> Fragment {
    override fun invoke(userKey: Long): Fragment {
        val fragment = FollowersFragment()
        val args = Bundle()
        args.putBoolean("following", true)
        args.putLong("userProfileKey", userKey)
        fragment.arguments = args
        return fragment
    }
}
