/*
 * Handles taps on a collection item row in one of two ways, chosen by the mode given at
 * construction: mode 0 opens the item's content, and any other mode shows a bottom sheet of
 * actions for it. Both paths read the item and its owning fragment from the view holder at click
 * time, so the listener follows whatever item the holder currently shows. The action sheet's menu
 * is trimmed by fragment flags and item checks, and the selection is handed to InputMenuCallback.
 */
package app.feed

import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.PopupMenu
import app.callbacks.BaseTelvodorActivity
import com.telvodor.android.R
import com.telvodor.android.activities.PathwaysActivity
import com.telvodor.android.activities.TasksActivity
import com.kennyc.bottomsheet.BottomSheet

class InputClickListener2(val holder: ProfileCollectionFragment.CollectionItemViewHolder, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val input = holder.input
                // Taps on items that report they can't navigate do nothing, and the transition
                // override below is skipped too.
                if (input?.canNavigate() == true) {

                    // Routing depends on the inputType string: "Pathway" and "Task" open their own
                    // screens with the input as an extra, and anything else is resolved through
                    // the host activity by id.
                    when (input.inputType) {
                        "Pathway" -> {
                            val intent = Intent(holder.fragment.activity, PathwaysActivity::class.java)
                            intent.putExtra("pathway", input)
                            holder.fragment.startActivity(intent)
                        }
                        "Task" -> {
                            val intent = Intent(holder.fragment.activity, TasksActivity::class.java)
                            intent.putExtra("task", input)
                            // Started from the activity rather than the fragment, so the result
                            // for request code 6 goes to the activity's onActivityResult.
                            val activity = holder.fragment.activity as ComponentActivity?
                            activity?.startActivityForResult(intent, 6)
                        }
                        else -> {
                            val activity = holder.fragment.activity as BaseTelvodorActivity
                            // An input with no id ends the click here, before the transition
                            // override is applied.
                            val id = input.inputId ?: return
                            activity.openInputById(id)
                        }
                    }
                    // Applied after the start call so it affects the screen change just launched.
                    holder.fragment.activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.stay)
                }
            }
            else -> {
                // Any nonzero mode lands here; with no bound item or no attached activity, nothing
                // is shown.
                val input = holder.input ?: return
                val activity = holder.fragment.activity ?: return

                // The popup menu only serves as a container for inflating and pruning the menu
                // resource; it is never shown, and the bottom sheet displays its items instead.
                val popup = PopupMenu(activity, holder.menuArea)
                val menu = popup.menu
                activity.menuInflater.inflate(R.menu.collection, menu)

                // Removal is offered only when the fragment shows completed items only.
                if (!holder.fragment.completedOnly) {
                    menu.removeItem(R.id.menu_remove_item)
                }

                // Each optional action needs both the fragment's flag and the item's own check;
                // failing either hides it.
                if (!holder.fragment.canTarget || !input.canAddToTarget()) {
                    menu.removeItem(R.id.menu_add_to_target)
                }

                if (!holder.fragment.managePathways || !input.canAddToPathway()) {
                    menu.removeItem(R.id.menu_add_to_pathway)
                }

                BottomSheet.Builder(activity)
                        .setMenu(menu)
                        .setListener(InputMenuCallback(holder, holder.fragment))
                        .show()
            }
        }
    }
}
