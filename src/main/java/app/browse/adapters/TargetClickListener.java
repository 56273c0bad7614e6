/*
 * Handles clicks on a target card, with the actionId given at construction choosing the action: 0
 * opens the target's screen, 1 flips the follow state, 2 forwards the tap to the follow animation
 * view, and any other id shows the card's menu in a bottom sheet. Each branch reads the target
 * from the holder at click time.
 */
package app.browse.adapters;

import android.content.Intent;
import android.view.View;

import android.view.Menu;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import app.feed2.TargetRepository;

import com.telvodor.android.R;
import com.telvodor.android.activities.TargetsActivity;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Target;

public final class TargetClickListener implements View.OnClickListener {
    public final int actionId;
    public final TargetAdapter.TargetViewHolder holder;

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                TargetAdapter.TargetViewHolder holder = this.holder;
                Intent intent = new Intent(holder.adapter.getActivity(), TargetsActivity.class);
                // TargetsActivity receives the holder's current target under the target extra.
                intent.putExtra("target", holder.target);
                holder.adapter.getActivity().startActivity(intent);
                return;
            }
            case 1: {
                TargetAdapter.TargetViewHolder holder = this.holder;
                Target target = holder.target;
                if (target != null) {
                    // A null follow state counts as not following, so null and false both become
                    // true and true becomes false. The model changes first, then the repository is
                    // told, then the card's follow state is refreshed.
                    target.setIsFollowing(!Boolean.TRUE.equals(target.getIsFollowing()));
                    TargetRepository.INSTANCE.updateFollowState(target, false);
                    holder.updateFollowState();
                }
                return;
            }
            case 2: {
                TargetAdapter.TargetViewHolder holder = this.holder;
                holder.getFollowAnimation().performClick();
                return;
            }
            default: {
                TargetAdapter.TargetViewHolder holder = this.holder;
                Target target = holder.target;
                if (target != null) {
                    Input input = Input.Companion.from(target);
                    View menuButton = holder.getMenuButton();
                    Menu menu = new PopupMenu(holder.itemView.getContext(), menuButton).getMenu();
                    holder.adapter.getActivity().getMenuInflater().inflate(R.menu.target, menu);
                    // Recommend is kept only when the adapter's canRecommend is set; delete and
                    // edit are always removed from this menu.
                    if (!holder.adapter.canRecommend) {
                        menu.removeItem(R.id.menu_recommend);
                    }
                    menu.removeItem(R.id.menu_delete);
                    menu.removeItem(R.id.menu_edit);
                    com.kennyc.bottomsheet.BottomSheet.Builder builder = new com.kennyc.bottomsheet.BottomSheet.Builder(holder.adapter.getActivity()).setMenu(menu);
                    // The menu listener works on an Input built from the target rather than on the
                    // target itself.
                    builder.setListener(new TargetMenuListener(holder.adapter, input));
                    builder.show();
                }
                return;
            }
        }
    }

    public TargetClickListener(TargetAdapter.TargetViewHolder holder, int actionId) {
        this.actionId = actionId;
        this.holder = holder;
    }
}
