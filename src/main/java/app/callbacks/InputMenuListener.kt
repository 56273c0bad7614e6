/*
 * Runs the action for the item picked in a pathway input's bottom-sheet menu, using the adapter's
 * fragment to start screens. An item either toggles the queued state in place, starts another
 * activity with the input under "input", or opens a confirmation dialog. In the dialog's case,
 * ConfirmActionClickListener receives this listener, the adapter and the input.
 */
package app.callbacks

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import app.ui.InputActions
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener
import com.telvodor.android.R
import com.telvodor.android.activities.AddToPathwayActivity
import com.telvodor.android.activities.AddToTargetActivity
import com.telvodor.android.activities.RecommendPeopleActivity
import com.telvodor.android.model.Input

/**
 * Handles the pathway_input menu of a pathway item: save, recommend, add to a plan or a pathway,
 * and (after a confirmation) remove from the pathway.
 */
class InputMenuListener(val adapter: InputItemsAdapter, private val input: Input,
                        private val holder: InputItemsAdapter.InputViewHolder) : BottomSheetListener {

    /**
     * menuItem may be null; then no branch matches and nothing happens. menu_save and menu_saved
     * share one toggle, so either label flips the saved state.
     */
    override fun onSheetItemSelected(bottomSheet: BottomSheet, menuItem: MenuItem?, objectData: Any?) {
        val activity = adapter.fragment
        when (menuItem?.itemId) {
            R.id.menu_save, R.id.menu_saved -> InputActions.toggleQueued(input, holder.itemView, "Pathway")
            // Only the recommend screen is started for a result, with request code 2.
            R.id.menu_recommend -> activity.startActivityForResult(
                    Intent(activity, RecommendPeopleActivity::class.java).putExtra("input", input), 2)
            R.id.menu_add_to_target -> activity.startActivity(
                    Intent(activity, AddToTargetActivity::class.java).putExtra("input", input))
            R.id.menu_add_to_pathway -> activity.startActivity(
                    Intent(activity, AddToPathwayActivity::class.java).putExtra("input", input))
            R.id.menu_remove_from_pathway -> AlertDialog.Builder(activity)
                    .setTitle(R.string.remove_item)
                    .setPositiveButton(R.string.dialog_confirmation, ConfirmActionClickListener(this, adapter, input))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
        }
    }

    /**
     * Neither showing nor dismissing the sheet needs any action.
     */
    override fun onSheetShown(bottomSheet: BottomSheet, objectData: Any?) {}

    override fun onSheetDismissed(bottomSheet: BottomSheet, objectData: Any?, dismissEvent: Int) {}
}
