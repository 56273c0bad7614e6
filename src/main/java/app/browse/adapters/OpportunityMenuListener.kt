/*
 * Handles bottom-sheet choices for an opportunity card. Report opens ReportProblemActivity with
 * the opportunity as Input and the holder's tracking location, using request code 4. Recommend
 * opens RecommendPeopleActivity with request code 2, but only when holder.canRecommend is set. Any
 * other item, a null item, dismissal and showing the sheet do nothing. Both launches require
 * holder.activity to be non-null, because they use !!.
 */
package app.browse.adapters

import android.content.Intent
import android.view.MenuItem
import com.telvodor.android.R
import com.telvodor.android.activities.RecommendPeopleActivity
import com.telvodor.android.activities.ReportProblemActivity
import com.telvodor.android.model.Input
import com.telvodor.android.model.Opportunity
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener

class OpportunityMenuListener(val holder: OpportunityViewHolder, val opportunity: Opportunity) : BottomSheetListener {

    override fun onSheetItemSelected(bottomSheet: BottomSheet, menuItem: MenuItem?, data: Any?) {
        when (menuItem?.itemId) {
            R.id.menu_report -> {
                val intent = Intent(holder.activity, ReportProblemActivity::class.java)
                intent.putExtra("input", Input.from(opportunity))
                intent.putExtra("source", holder.trackingLocation)
                holder.activity!!.startActivityForResult(intent, 4)
            }
            R.id.menu_recommend -> {
                if (holder.canRecommend) {
                    val intent = Intent(holder.activity, RecommendPeopleActivity::class.java)
                    intent.putExtra("input", Input.from(opportunity))
                    holder.activity!!.startActivityForResult(intent, 2)
                }
            }
        }
    }

    override fun onSheetDismissed(bottomSheet: BottomSheet, data: Any?, flags: Int) {

    }

    override fun onSheetShown(bottomSheet: BottomSheet, data: Any?) {

    }
}
