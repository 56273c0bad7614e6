/*
 * Builds a ProfileCollectionFragment for a collection id, with fullScreen as an argument. It tells
 * the fragment whether the id equals the signed-in user's profile key and whether the parent's
 * user is in an org.
 */
package app.feed

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.telvodor.android.TelvodorApplication

internal class UserFragmentFactory(val fullScreen: Boolean, val parent: BaseUserFragment) : (Long) -> Fragment {
    override fun invoke(o: Long): Fragment {
        val collectionId = (o as Number).toLong()
        val collectionFragment = ProfileCollectionFragment()
        val bundleCollection = Bundle()
        bundleCollection.putBoolean("fullScreen", fullScreen)
        collectionFragment.arguments = bundleCollection
        // With no signed-in user, this comparison is false.
        val isCurrentUser = TelvodorApplication.currentUser?.userProfileKey == collectionId
        collectionFragment.loadCollection(
            collectionId,
            isCurrentUser,
            parent.user?.isInOrg == true
        )
        return collectionFragment
    }
}
