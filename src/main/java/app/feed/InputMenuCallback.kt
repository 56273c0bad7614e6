/*
 * Carries out the action picked from a collection item's bottom sheet, reading the item from the
 * holder when the selection arrives. Removal is not done here directly: it shows a confirmation
 * dialog whose positive button hands the input to DialogClickListener. Adding to a target or
 * pathway opens the matching screen only if the same fragment flag and item check that shaped the
 * menu still pass, and reporting opens the report screen with a fixed source label. Dismiss and
 * show events are ignored.
 */
package app.feed

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import app.callbacks.DialogClickListener
import com.squareup.phrase.Phrase
import com.kennyc.bottomsheet.BottomSheetListener
import com.telvodor.android.R
import com.telvodor.android.activities.AddToPathwayActivity
import com.telvodor.android.activities.AddToTargetActivity
import com.telvodor.android.activities.ReportProblemActivity
import com.kennyc.bottomsheet.BottomSheet

class InputMenuCallback(val holder: ProfileCollectionFragment.CollectionItemViewHolder,
                        val fragment: ProfileCollectionFragment) : BottomSheetListener {

    override fun onSheetDismissed(bottomSheet: BottomSheet, o: Any?, i: Int) {

    }

    override fun onSheetItemSelected(bottomSheet: BottomSheet, item: MenuItem?, o: Any?) {
        // If the holder no longer has an item when the selection arrives, nothing happens.
        val input = holder.input ?: return

        val intent: Intent
        val context = fragment.context

        // A null item or an id not listed below falls through with no action.
        when (item?.itemId) {
            R.id.menu_remove_item -> {
                // The content_type placeholder in both strings is filled with the lowercased input
                // type, so "Pathway" becomes "pathway".
                val confirmDeleteTitle: CharSequence = Phrase.from(fragment.getString(R.string.confirm_delete_title))
                        .put("content_type", input.inputType!!.toLowerCase())
                        .format()

                val confirmDeleteText: CharSequence = Phrase.from(fragment.getString(R.string.confirm_delete_text))
                        .put("content_type", input.inputType!!.toLowerCase())
                        .format()

                // Without an attached activity, no dialog is shown and nothing is removed.
                val activity = fragment.activity ?: return
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(confirmDeleteTitle)
                builder.setMessage(confirmDeleteText)
                builder.setPositiveButton(R.string.yes_im_sure, DialogClickListener(input))
                // Cancel has no listener, so it only closes the dialog.
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.show()
            }
            R.id.menu_add_to_target -> {
                // The checks are repeated here so the action stays blocked if the flags or the
                // item changed after the menu was built.
                if (fragment.canTarget && input.canAddToTarget()) {
                    intent = Intent(context, AddToTargetActivity::class.java)
                    intent.putExtra("input", input)
                    fragment.startActivity(intent)
                }
            }
            R.id.menu_add_to_pathway -> {
                if (fragment.managePathways && input.canAddToPathway()) {
                    intent = Intent(context, AddToPathwayActivity::class.java)
                    intent.putExtra("input", input)
                    fragment.startActivity(intent)
                }
            }
            R.id.menu_report -> {
                intent = Intent(context, ReportProblemActivity::class.java)
                intent.putExtra("input", input)
                intent.putExtra("source", "Saved for Later")
                // Started through the fragment with request code 4, so the result returns to this
                // fragment's onActivityResult.
                fragment.startActivityForResult(intent, 4, null)
            }
        }
    }

    override fun onSheetShown(bottomSheet: BottomSheet, o: Any?) {

    }
}
