/*
 * Handles taps in an add-content bottom sheet. The target item and the pathway item each dismiss
 * the host sheet and start an activity for result, passing the input as the "input" extra, but
 * only when the matching allow flag is true. Showing and dismissing the sheet need no handling.
 */
package app.feed

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import com.telvodor.android.R
import com.telvodor.android.activities.AddToPathwayActivity
import com.telvodor.android.activities.AddToTargetActivity
import com.telvodor.android.model.Input
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener

class BottomSheetActionListener(
    val allowAddToTarget: Boolean,
    val host: AddContentBottomSheet,
    val input: Input,
    val allowAddToPathway: Boolean,
) : BottomSheetListener {
    override fun onSheetItemSelected(bottomSheet: BottomSheet, item: MenuItem?, id: Any?) {
        // A null item or any other menu id does nothing.
        when (item?.itemId) {
            R.id.menu_add_to_target -> {
                // When the flag is false, the tap is ignored and the sheet stays open.
                if (allowAddToTarget) {
                    host.dismiss()
                    val intent = Intent(host.activity, AddToTargetActivity::class.java)
                    // Request code 24 marks the target result and 25 marks the pathway result, so
                    // the receiving activity's result handling must use these same codes.
                    intent.putExtra("input", input)
                    (host.activity as Activity).startActivityForResult(intent, 24)
                }
            }

            R.id.menu_add_to_pathway -> {
                if (allowAddToPathway) {
                    host.dismiss()
                    val intent = Intent(host.activity, AddToPathwayActivity::class.java)
                    intent.putExtra("input", input)
                    (host.activity as Activity).startActivityForResult(intent, 25)
                }
            }
        }
    }

    override fun onSheetShown(bottomSheet: BottomSheet, id: Any?) {
    }

    override fun onSheetDismissed(bottomSheet: BottomSheet, id: Any?, itemCount: Int) {
    }
}
