package app.callbacks;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.telvodor.android.R;
import com.telvodor.android.activities.TakeawayMenuListener;
import com.telvodor.android.activities.TakeawayReplyActivity;
import com.telvodor.android.activities.TakeawaysActivity;
import com.telvodor.android.model.Comment;
import com.kennyc.bottomsheet.BottomSheet;

import app.feed2.TakeawayLikeHelper;
import app.feed2.UserRepository;
import app.jvm.Intrinsics;

/**
 * Click listener for one takeaway row. Variant 0 toggles the like, 1 opens the reply screen, and
 * any other value opens the item menu.
 */
public final class TakeawayClickHandler implements View.OnClickListener {
    public final int variant;
    public final TakeawaysActivity.TakeawayViewHolder holder;

    public TakeawayClickHandler(TakeawaysActivity.TakeawayViewHolder holder, int variant) {
        this.variant = variant;
        this.holder = holder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int variant = this.variant;
        boolean favorited = false;
        if (variant != 0) {
            if (variant == 1) {
                TakeawaysActivity.TakeawayViewHolder replyHolder = this.holder;
                Intrinsics.checkNotNullParameter(replyHolder, "this$0");
                Intent intent = new Intent(replyHolder.activity, TakeawayReplyActivity.class);
                intent.putExtra("input", replyHolder.activity.input);
                intent.putExtra("takeaway", replyHolder.comment);
                intent.putExtra("user", UserRepository.INSTANCE.getCurrentUser());
                // Request code 8 lets the activity's onActivityResult pick out the reply result.
                replyHolder.activity.startActivityForResult(intent, 8);
                return;
            } else {
                TakeawaysActivity.TakeawayViewHolder menuHolder = this.holder;
                Intrinsics.checkNotNullParameter(menuHolder, "this$0");
                PopupMenu popupMenu = new PopupMenu(menuHolder.activity, menuHolder.getMenuButton());
                MenuBuilder menu = (MenuBuilder) popupMenu.getMenu();
                Intrinsics.checkNotNullExpressionValue(menu, "p.menu");
                menuHolder.activity.getMenuInflater().inflate(R.menu.takeaway, menu);
                Comment comment = menuHolder.comment;
                // Delete is kept only when the comment exists and getIsOwner() is exactly TRUE. A
                // null comment or a null owner flag removes it.
                if (comment != null ? (!Intrinsics.areEqual(comment.getIsOwner(), Boolean.TRUE)) : (!false)) {
                    menu.removeItem(R.id.menu_delete);
                }
                BottomSheet.Builder builder = new BottomSheet.Builder(menuHolder.activity);
                builder.setMenu(menu);
                builder.setListener(new TakeawayMenuListener(menuHolder, menuHolder.activity));
                builder.show();
                return;
            }
        }
        TakeawaysActivity.TakeawayViewHolder likeHolder = this.holder;
        Intrinsics.checkNotNullParameter(likeHolder, "this$0");
        Comment comment2 = likeHolder.comment;
        // Throws if the row has no comment, since the like toggle needs one.
        Intrinsics.checkNotNull(comment2);
        // A null favorited flag counts as not favorited.
        if (comment2.getFavoritedByUser() != null) {
            Comment comment3 = likeHolder.comment;
            Intrinsics.checkNotNull(comment3);
            Boolean favoritedByUser = comment3.getFavoritedByUser();
            Intrinsics.checkNotNull(favoritedByUser);
            if (favoritedByUser.booleanValue()) {
                favorited = true;
            }
        }
        // The row flips to the new state before the like or unlike request is made.
        likeHolder.updateLikeState(favorited ^ true);
        if (favorited) {
            TakeawayLikeHelper.unlike(likeHolder.activity.input, likeHolder.comment);
        } else {
            TakeawayLikeHelper.like(likeHolder.activity.input, likeHolder.comment);
        }
    }
}
