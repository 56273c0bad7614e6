/*
 * Hosts the browse screen as a child fragment: on first creation it replaces the tab container
 * with a BrowseFragment tagged "browse" and records the commit's back-stack entry id.
 */
package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.telvodor.android.R

class BrowseTabFragment : Fragment() {

    var transactionId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore the child manager brings back its own fragments, so adding another
        // BrowseFragment here would stack a duplicate.
        if (savedInstanceState != null) return
        val transaction = this.childFragmentManager.beginTransaction()
        transaction.replace(R.id.browse_tab_container, BrowseFragment(), "browse")
        transaction.addToBackStack("browse_root")
        this.transactionId = transaction.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_browse_tab, container, false)
    }
}
