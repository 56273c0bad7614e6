/*
 * An opportunities list under a toolbar that makes no network requests. loadFeed reports a result
 * at once and loadMore does nothing.
 */
package app.feed

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.feed2.InputRepository.ListCallback
import com.telvodor.android.R

class OpportunitiesListFragment : ToolbarListFragment() {
    override fun loadFeed(pagingListener: ListCallback) {
        // Reports at once with (true, false); no request is made.
        pagingListener.onResult(true, false)
    }

    override fun loadMore(pagingListener: ListCallback) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<Toolbar>(R.id.toolbar)!!.setTitle(getString(R.string.opportunities))
        // The page id is set after the superclass setup.
        view.id = R.id.all_opportunities_list_page
    }

    override val feedType: String get() = "Opportunities"
}
