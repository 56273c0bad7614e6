/*
 * Handles bottom-sheet menu choices for one pathway section header. Edit opens
 * SectionAuthoringActivity filled with the path id, node, title and description. Delete asks for
 * confirmation first, and the positive button gets a ConfirmActionClickListener built from this
 * listener, the adapter and the header. Show and dismiss events are ignored.
 */
package app.callbacks

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import com.telvodor.android.R
import com.telvodor.android.activities.SectionAuthoringActivity
import com.telvodor.android.model.PathwayHeader
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener

class SectionSheetListener(private val activity: PathwayAdapter, private val header: PathwayHeader) : BottomSheetListener {
    override fun onSheetShown(bottomSheet: BottomSheet, `object`: Any?) {
    }

    override fun onSheetItemSelected(bottomSheet: BottomSheet, item: MenuItem?, `object`: Any?) {
        // A null item matches neither branch, so the selection is ignored.
        if(item?.itemId == R.id.menu_edit) {
            val i = Intent(activity.activity, SectionAuthoringActivity::class.java)
            i.putExtra("pathId", activity.pathway.id)
            i.putExtra("node", header.node)
            i.putExtra("name", header.title)
            i.putExtra("description", header.description)
            // Started for result with request code 14, so the edited section comes back to
            // activity.activity's onActivityResult under that code.
            activity.activity.startActivityForResult(i, 14)
        }
        else if(item?.itemId == R.id.menu_delete) {
            val builder = AlertDialog.Builder(activity.activity)
            builder.setTitle(activity.activity.getString(R.string.delete_section))
            builder.setMessage(activity.activity.getString(R.string.pathway_delete_section_warning))
            builder.setPositiveButton(activity.activity.getString(R.string.delete), ConfirmActionClickListener(this, activity, header))
            builder.setNegativeButton(android.R.string.cancel, null)
            builder.show()
        }
    }

    override fun onSheetDismissed(bottomSheet: BottomSheet, `object`: Any?, dismissEvent: Int) {
    }
}
