/*
 * Handles the bottom-sheet menu for one takeaway row. Delete opens a confirmation dialog whose
 * wording depends on whether the comment has replies. Flag opens the report screen and expects a
 * result back.
 */
package com.telvodor.android.activities

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import com.telvodor.android.R
import app.callbacks.DialogActionListener
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener

class TakeawayMenuListener(
	val holder: TakeawaysActivity.TakeawayViewHolder,
	val activity: TakeawaysActivity) : BottomSheetListener {

	override fun onSheetItemSelected(bottomSheet: BottomSheet, item: MenuItem?, `object`: Any?) {
		when (item?.itemId) {
			R.id.menu_delete -> {
				// A null comment or null replies counts as having no replies, so the plain
				// confirmation text is used.
				val hasReplies = holder.comment?.replies?.isNotEmpty() ?: false
				AlertDialog.Builder(activity).run {
					setMessage(activity.getString(if (hasReplies) {
						R.string.confirm_delete_this_and_replies
					} else {
						R.string.confirm_delete
					}))
					// Only the positive button passes the activity and row on to
					// DialogActionListener; cancel just closes the dialog.
					setPositiveButton(activity.getString(R.string.yes_im_sure), DialogActionListener(activity, holder))
					setNegativeButton(android.R.string.cancel, null)
					show()
				}
			}
			R.id.menu_flag_as_inappropriate -> {
				// Request code 7 brings the flag screen's result back to the activity's
				// onActivityResult.
				activity.startActivityForResult(
					Intent(activity, FlagAsInappropriateActivity::class.java).putExtra("takeaway", holder.comment), 7)
			}
		}
	}

	override fun onSheetShown(bottomSheet: BottomSheet, `object`: Any?) {
	}

	override fun onSheetDismissed(bottomSheet: BottomSheet, `object`: Any?, dismissEvent: Int) {
	}

}
