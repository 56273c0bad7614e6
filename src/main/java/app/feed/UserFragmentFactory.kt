package app.feed

import android.os.Bundle
import com.telvodor.android.TelvodorApplication

internal class UserFragmentFactory(val fullScreen: Boolean, val parent: BaseUserFragment) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        // The argument must be a Number, or the cast throws.
        val collectionId = (o as Number).toLong()
        val collectionFragment = ProfileCollectionFragment()
        val bundleCollection = Bundle()
        bundleCollection.putBoolean("fullScreen", fullScreen)
        collectionFragment.arguments = bundleCollection
        // This is false when no user is signed in.
        val isCurrentUser = TelvodorApplication.currentUser?.userProfileKey == collectionId
        collectionFragment.loadCollection(
            collectionId,
            isCurrentUser,
            parent.user?.isInOrg == true
        )
        return collectionFragment
    }
}
