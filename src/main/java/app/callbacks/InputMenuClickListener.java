/*
 * Handles taps on an input row in a list. Indexes 0 and 1 both open the item. Any other index
 * builds an action menu for the row's input, removes the entries that do not fit the input's state
 * or the adapter's permissions, and shows what remains in a bottom sheet. Selections from that
 * sheet go to an InputMenuListener built from the adapter, the input and the view holder.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import android.view.Menu;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Pathway;
import com.telvodor.android.model.User;

public final class InputMenuClickListener implements View.OnClickListener {
    public final InputItemsAdapter.InputViewHolder viewHolder;
    public final int caseIndex;

    @Override
    public final void onClick(View v) {
        switch (caseIndex) {
            case 0: {
                InputItemsAdapter.InputViewHolder viewHolder = this.viewHolder;
                Intrinsics.checkNotNullParameter(viewHolder, "this$0");
                viewHolder.openItem();
                break;
            }
            case 1: {
                InputItemsAdapter.InputViewHolder viewHolder = this.viewHolder;
                Intrinsics.checkNotNullParameter(viewHolder, "this$0");
                viewHolder.openItem();
                break;
            }
            default: {
                InputItemsAdapter.InputViewHolder viewHolder = this.viewHolder;
                Intrinsics.checkNotNullParameter(viewHolder, "this$0");
                // The menu is only built when the holder has a bound input and a signed-in user
                // with a profile key exists; if either is missing, the tap does nothing.
                Input input = viewHolder.getItem();
                if (input != null) {
                    User user = TelvodorApplication.getCurrentUser();
                    Long currentUserId;
                    if (user == null) {
                        currentUserId = null;
                    } else {
                        currentUserId = user.getUserProfileKey();
                    }
                    if (currentUserId != null) {
                        long userId = currentUserId;
                        // The popup only supplies a menu to inflate into. It is never
                        // shown; the pruned menu goes to the bottom sheet instead.
                        Menu menu = new PopupMenu(viewHolder.itemView.getContext(), viewHolder.getMenuArea()).getMenu();
                        Intrinsics.checkNotNullExpressionValue(menu, "popupMenu.menu");
                        viewHolder.outerAdapter().getFragment().getMenuInflater().inflate(R.menu.pathway_input, menu);
                        // Save and saved never both stay in the menu. A completed input shows
                        // neither, a queued one keeps only saved, and any other input keeps only
                        // save. That last group includes inputs whose flags are null, since
                        // areEqual(null, TRUE) is false.
                        Boolean completed = input.isCompleted();
                        Boolean bool = Boolean.TRUE;
                        if (Intrinsics.areEqual(completed, bool)) {
                            menu.removeItem(R.id.menu_save);
                            menu.removeItem(R.id.menu_saved);
                        } else if (Intrinsics.areEqual(input.isQueued(), bool)) {
                            menu.removeItem(R.id.menu_save);
                        } else {
                            menu.removeItem(R.id.menu_saved);
                        }
                        // Each of these three actions needs both the adapter-level permission and
                        // the input's own flag, and failing either check removes the entry.
                        if (!viewHolder.outerAdapter().getCanRecommend() || !input.canRecommend()) {
                            menu.removeItem(R.id.menu_recommend);
                        }
                        if (!viewHolder.outerAdapter().getCanTarget() || !input.canAddToTarget()) {
                            menu.removeItem(R.id.menu_add_to_target);
                        }
                        if (!viewHolder.outerAdapter().getManagePathways() || !input.canAddToPathway()) {
                            menu.removeItem(R.id.menu_add_to_pathway);
                        }
                        // Removal from a pathway is offered only when the fragment shows a pathway
                        // whose author is the current user; when there is no pathway, the entry is
                        // removed.
                        Pathway pathway = viewHolder.outerAdapter().getFragment().getPathway();
                        if (!(pathway != null && pathway.isAuthor(userId))) {
                            menu.removeItem(R.id.menu_remove_from_pathway);
                        }
                        // The bottom sheet takes the pruned menu as its items, so removing entries
                        // above is the only way options are hidden from it.
                        com.kennyc.bottomsheet.BottomSheet.Builder bottomSheetBuilder = new com.kennyc.bottomsheet.BottomSheet.Builder(viewHolder.outerAdapter().getFragment()).setMenu(menu);
                        bottomSheetBuilder.setListener(new InputMenuListener(viewHolder.outerAdapter(), input, viewHolder));
                        bottomSheetBuilder.show();
                    }
                }
                break;
            }
        }
    }

    public InputMenuClickListener(InputItemsAdapter.InputViewHolder viewHolder, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewHolder = viewHolder;
    }
}
