/*
 * Handles taps in an opportunity's bottom-sheet menu on behalf of a feed fragment, which supplies
 * the host activity, feed location and the permission to recommend. Report and recommend each
 * start an activity for a result, carrying the opportunity converted to an Input. Remove changes
 * the tapped row's item through InputActions and then has the fragment refresh its cursor. The
 * shown and dismissed callbacks do nothing.
 */
package app.feed

import android.content.Intent
import android.view.MenuItem
import app.ui.InputActions
import com.telvodor.android.R
import com.telvodor.android.activities.RecommendPeopleActivity
import com.telvodor.android.activities.ReportProblemActivity
import com.telvodor.android.model.Input
import com.telvodor.android.model.Opportunity
import com.kennyc.bottomsheet.BottomSheetListener

internal class OpportunityMenuListener
    (
        private val presenter: InputFeedFragment,
        private val opportunity: Opportunity,
        private val listenerHolder: InputFeedFragment.InputItemViewHolder
    ) : BottomSheetListener {

    override fun onSheetItemSelected(
        menu: com.kennyc.bottomsheet.BottomSheet, v: MenuItem?, o: Any?) {
        // A null MenuItem gives a null itemId, which matches no branch, so the tap is ignored.
        when (v?.itemId) {
            R.id.menu_report -> {
                val intent = Intent(presenter.activity, ReportProblemActivity::class.java)
                intent.putExtra("input", Input.from(opportunity))
                intent.putExtra("source", presenter.feedLocation)
                // The result comes back to the host activity with request code 4. If the fragment
                // is detached and activity is null, the intent is built but never started.
                presenter.activity?.startActivityForResult(
                    intent,
                    4
                )
            }
            R.id.menu_recommend -> {
                // With canRecommend false this tap does nothing at all, and no message is shown.
                if (presenter.canRecommend) {
                    val intent = Intent(presenter.activity, RecommendPeopleActivity::class.java)
                    intent.putExtra("input", Input.from(opportunity))
                    presenter.activity?.startActivityForResult(
                        intent,
                        2
                    )
                }
            }
            R.id.menu_remove_item -> {
                // On the saved list, removing toggles the item's queued state. Any other feed
                // dismisses it from today's items instead.
                if (presenter is SavedListFragment) {
                    InputActions.toggleQueued(
                        listenerHolder.input,
                        listenerHolder.itemView,
                        presenter.feedLocation
                    )
                } else {
                    InputActions.dismissTodayItem(listenerHolder.input)
                }

                // Both removal branches reach this, so the list is reloaded however the item was
                // removed.
                presenter.updateCursor(true)
            }
        }
    }

    override fun onSheetShown(
        menu: com.kennyc.bottomsheet.BottomSheet,
        o: Any?
    ) {
    }

    override fun onSheetDismissed(
        menu: com.kennyc.bottomsheet.BottomSheet, o: Any?, i: Int) {
    }
}
