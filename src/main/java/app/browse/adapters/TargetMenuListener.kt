/*
 * Handles a target card's bottom sheet choices. "Report" starts ReportProblemActivity with request
 * code 4. "Recommend" starts RecommendPeopleActivity with request code 2, but only when the
 * adapter's canRecommend flag is set. Both pass the target's Input and start from the adapter's
 * activity, so results return there.
 */
package app.browse.adapters

import android.content.Intent
import android.view.MenuItem
import com.telvodor.android.R
import com.telvodor.android.activities.RecommendPeopleActivity
import com.telvodor.android.activities.ReportProblemActivity
import com.telvodor.android.model.Input
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener

class TargetMenuListener(private val adapter: TargetAdapter, private val input: Input) : BottomSheetListener {
    override fun onSheetShown(bottomSheet: BottomSheet, `object`: Any?) {

    }

    override fun onSheetItemSelected(bottomSheet: BottomSheet, component: MenuItem?, `object`: Any?) {
        // A null component gives a null id, so neither activity starts.
        val id = component?.itemId
        if (id == R.id.menu_report) {
            val intent = Intent(adapter.activity, ReportProblemActivity::class.java)
            intent.putExtra("input", input)
            // "source" marks the report as coming from a browse target card.
            intent.putExtra("source", "Browse-Target")
            adapter.activity.startActivityForResult(intent, 4)
        } else if (id == R.id.menu_recommend
                && adapter.canRecommend) {
            val intent = Intent(adapter.activity, RecommendPeopleActivity::class.java)
            intent.putExtra("input", input)
            adapter.activity.startActivityForResult(intent, 2)
        }
    }

    override fun onSheetDismissed(bottomSheet: BottomSheet, `object`: Any?, id: Int) {

    }

}
