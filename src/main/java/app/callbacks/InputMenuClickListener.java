package app.callbacks;

import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Pathway;
import com.telvodor.android.model.User;

/**
 * caseIndex 0 and 1 both open the item; any other value shows the item's options menu.
 */
public final class InputMenuClickListener implements View.OnClickListener {
    public final InputItemsAdapter.InputViewHolder viewHolder;
    public final int caseIndex;

    @Override
    public final void onClick(View v) {
        switch (caseIndex) {
            case 0: {
                InputItemsAdapter.InputViewHolder viewHolder = this.viewHolder;
                j9.c_2.e(viewHolder, "this$0");
                viewHolder.openItem();
                break;
            }
            case 1: {
                InputItemsAdapter.InputViewHolder viewHolder = this.viewHolder;
                j9.c_2.e(viewHolder, "this$0");
                viewHolder.openItem();
                break;
            }
            default: {
                InputItemsAdapter.InputViewHolder viewHolder = this.viewHolder;
                j9.c_2.e(viewHolder, "this$0");
                Input input = viewHolder.item;
                if (input != null) {
                    User user = TelvodorApplication.getCurrentUser();
                    Long currentUserId;
                    if (user == null) {
                        currentUserId = null;
                    } else {
                        currentUserId = user.getUserProfileKey();
                    }
                    // Nothing is shown when there is no item or no signed-in user id.
                    if (currentUserId != null) {
                        long userId = currentUserId;
                        // The popup only supplies a MenuBuilder to inflate into. It is never
                        // shown; the pruned menu goes to the bottom sheet instead.
                        MenuBuilder menu = new PopupMenu(viewHolder.itemView.getContext(), viewHolder.menuArea).a;
                        j9.c_2.d(menu, "popupMenu.menu");
                        viewHolder.this$0$.fragment.getMenuInflater().inflate(R.menu.pathway_input, menu);
                        Boolean completed = input.isCompleted();
                        Boolean bool = Boolean.TRUE;
                        // Completed items offer neither save nor saved. Queued items keep only
                        // saved, and the rest keep only save.
                        if (j9.c_2.a(completed, bool)) {
                            menu.removeItem(R.id.menu_save);
                            menu.removeItem(R.id.menu_saved);
                        } else if (j9.c_2.a(input.isQueued(), bool)) {
                            menu.removeItem(R.id.menu_save);
                        } else {
                            menu.removeItem(R.id.menu_saved);
                        }
                        // Each feature option needs both the adapter flag and the item's own
                        // permission.
                        if (!viewHolder.this$0$.canRecommend || !input.canRecommend()) {
                            menu.removeItem(R.id.menu_recommend);
                        }
                        if (!viewHolder.this$0$.canTarget || !input.canAddToTarget()) {
                            menu.removeItem(R.id.menu_add_to_target);
                        }
                        if (!viewHolder.this$0$.managePathways || !input.canAddToPathway()) {
                            menu.removeItem(R.id.menu_add_to_pathway);
                        }
                        Pathway pathway = viewHolder.this$0$.fragment.pathway;
                        // Removing from a pathway is offered only to an author of the fragment's
                        // pathway.
                        if (!(pathway != null && pathway.isAuthor(userId))) {
                            menu.removeItem(R.id.menu_remove_from_pathway);
                        }
                        com.kennyc.bottomsheet.a_2.c_2 bottomSheetBuilder = new com.kennyc.bottomsheet.a_2.c_2(viewHolder.this$0$.fragment).a(menu);
                        bottomSheetBuilder.d = new InputMenuSelectionListener(viewHolder.this$0$, input, viewHolder);
                        bottomSheetBuilder.b();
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
