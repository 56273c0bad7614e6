/*
 * Builds a ProfilePathwaysFragment carrying the fullScreen flag and starts its pathway load for
 * the user before returning it, so loading begins before the fragment is attached.
 */
package app.feed

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class FullScreenFragmentFactory(private val fullScreen: Boolean) : (Long) -> Fragment {
    override fun invoke(userKey: Long): Fragment {
        val pathwaysFragment = ProfilePathwaysFragment()
        val args = Bundle()
        args.putBoolean("fullScreen", fullScreen)
        pathwaysFragment.arguments = args
        pathwaysFragment.loadPathways(userKey)
        return pathwaysFragment
    }
}
