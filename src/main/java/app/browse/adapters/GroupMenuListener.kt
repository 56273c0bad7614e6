/*
 * Handles choices from a group card's bottom sheet. "Add to target" starts AddToTargetActivity
 * with the group wrapped as a "Group" Input, but only when the holder is read-only. "Leave group"
 * acts only for members and first asks for confirmation. Sheet shown and dismissed events are
 * ignored.
 */
package app.browse.adapters

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import app.callbacks.BaseTelvodorActivity as BaseActivity
import app.callbacks.DialogActionListener
import com.telvodor.android.R
import com.telvodor.android.activities.AddToTargetActivity
import com.telvodor.android.model.Group
import com.telvodor.android.model.Input
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener

class GroupMenuListener(private val holder: GroupCardViewHolder, private val activity: BaseActivity, private val group: Group) : BottomSheetListener {
    override fun onSheetShown(bottomSheet: BottomSheet, `object`: Any?) {
    }

    override fun onSheetItemSelected(bottomSheet: BottomSheet, component: MenuItem?, `object`: Any?) {
        // A null component gives a null id that matches neither branch, so nothing happens.
        val id = component?.itemId
        if (id == R.id.menu_add_to_target) {
            if (holder.readOnly) {
                val intent = Intent(activity, AddToTargetActivity::class.java)
                intent.putExtra("input", Input.from(group.groupId, "Group"))
                activity.startActivity(intent)
            }
        } else if (id == R.id.menu_leave_group
                && group.isMember) {

            // The group is not left here. The positive button hands the group and holder to
            // DialogActionListener, and cancel only closes the dialog.
            AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.leave_group_title))
                    .setMessage(activity.getString(R.string.leave_group_message))
                    .setPositiveButton(activity.getString(R.string.dialog_confirmation), DialogActionListener(group, holder))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()

        }
    }

    override fun onSheetDismissed(bottomSheet: BottomSheet, `object`: Any?, id: Int) {
    }
}
