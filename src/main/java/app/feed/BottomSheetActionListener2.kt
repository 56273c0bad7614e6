/*
 * Handles taps in the overflow bottom sheet of an input feed card, turning each menu id into an
 * action on the card's input: dismiss it, report it, or add it to a target or pathway. The host
 * fragment supplies the activity and starts each screen, and its concrete type picks the dismiss
 * call and the report source. The view holder carries the input that is sent onward.
 */
package app.feed

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import app.callbacks.DialogActionListener
import app.ui.InputActions
import com.telvodor.android.R
import com.telvodor.android.activities.AddToPathwayActivity
import com.telvodor.android.activities.AddToTargetActivity
import com.telvodor.android.activities.ReportProblemActivity
import com.telvodor.android.model.Input

internal class BottomSheetActionListener2(
    val input: Input,
    val fragment: app.feed.InputFeedFragment,
    val listener: app.feed.InputFeedFragment.InputItemViewHolder
) : com.kennyc.bottomsheet.BottomSheetListener {
    override fun onSheetItemSelected(
        bottomSheet: com.kennyc.bottomsheet.BottomSheet,
        item: MenuItem?,
        extra: Any?
    ) {
        // A null item, or an id matching no branch, is ignored.
        when (item?.itemId) {
            R.id.menu_remove_item -> {
                // Required learning is checked on the constructor's input and needs confirmation:
                // the confirm button hands removal to DialogActionListener, while Cancel closes
                // the dialog with no action.
                if ("RequiredLearning" == input.recommendationType) {
                    fragment.activity!!.let { activity ->
                        val alertDialogBuilder = AlertDialog.Builder(activity)
                        alertDialogBuilder.setTitle(fragment.getString(R.string.dismiss_assigned_confirmation_title))
                        alertDialogBuilder.setMessage(fragment.getString(R.string.dismiss_assigned_confirmation_message))
                        alertDialogBuilder.setPositiveButton(
                            fragment.getString(R.string.dialog_confirmation),
                            DialogActionListener(
                                listener,
                                fragment
                            )
                        )
                        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null)
                        alertDialogBuilder.show()
                    }
                } else {
                    // Other inputs are dismissed at once and the list is re-queried. A host that
                    // is neither FeedFragment nor RecommendationsFragment gets no action.
                    if (fragment is FeedFragment) {
                        InputActions.dismissTodayItem(listener.input)
                        (fragment as FeedFragment).updateCursor(true)
                    } else {
                        if (fragment is RecommendationsFragment) {
                            InputActions.dismissRecommendation(listener.input, false)
                            (fragment as RecommendationsFragment).updateCursor(true)
                        }
                    }
                }
            }

            R.id.menu_report -> {
                fragment.activity.let { activity ->
                    val intent = Intent(activity, ReportProblemActivity::class.java)
                    intent.putExtra(
                        "input",
                        listener.input
                    )
                    // The report screen is told where the card came from: "Saved for Later" for a
                    // SavedListFragment host and "Today's Learning" for any other host.
                    intent.putExtra(
                        "source",
                        if (fragment is SavedListFragment) "Saved for Later" else "Today's Learning"
                    )
                    // Request code 4 sends the report result back to this fragment's
                    // onActivityResult.
                    fragment.startActivityForResult(intent, 4, null)
                }
            }

            R.id.menu_add_to_target -> {
                // If the input cannot be added to a target, the tap does nothing; the pathway
                // branch below follows the same rule.
                if (input.canAddToTarget()) {
                    fragment.activity.let { activity ->
                        val intent = Intent(activity, AddToTargetActivity::class.java)
                        intent.putExtra("input", listener.input)
                        fragment.startActivity(intent)
                    }
                }
            }

            R.id.menu_add_to_pathway -> {
                if (input.canAddToPathway()) {
                    fragment.activity.let { activity ->
                        val intent = Intent(activity, AddToPathwayActivity::class.java)
                        intent.putExtra("input", listener.input)
                        fragment.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Showing or dismissing the sheet needs no work; only item selection acts.
     */
    override fun onSheetDismissed(bottomSheet: com.kennyc.bottomsheet.BottomSheet, extra: Any?, totalScrolled: Int) {
    }

    override fun onSheetShown(bottomSheet: com.kennyc.bottomsheet.BottomSheet, extra: Any?) {
    }
}
