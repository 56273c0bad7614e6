/*
 * Handles clicks on a takeaway row held by a TakeawaysActivity view holder, and the variant chosen
 * at construction picks the action. Variant 0 toggles the like state, 1 opens the reply screen for
 * a result, and any other value shows the row's menu in a bottom sheet. Each branch reads the
 * holder's comment and casts the row's context to TakeawaysActivity, so the row must be shown
 * inside that activity.
 */
package app.callbacks;

import kotlin.jvm.internal.Intrinsics;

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
        // Variant 1 opens the reply screen, and every value other than 0 and 1 shows the menu; 0
        // falls through to the like toggle below.
        if (variant != 0) {
            if (variant == 1) {
                TakeawaysActivity.TakeawayViewHolder replyHolder = this.holder;
                Intrinsics.checkNotNullParameter(replyHolder, "this$0");
                // The reply screen receives the activity's input, this comment and the current
                // user, and request code 8 marks its result when it returns to the activity.
                Intent intent = new Intent(((TakeawaysActivity) replyHolder.itemView.getContext()), TakeawayReplyActivity.class);
                intent.putExtra("input", ((TakeawaysActivity) replyHolder.itemView.getContext()).input);
                intent.putExtra("takeaway", replyHolder.comment);
                intent.putExtra("user", UserRepository.INSTANCE.getCurrentUser());
                ((TakeawaysActivity) replyHolder.itemView.getContext()).startActivityForResult(intent, 8);
                return;
            } else {
                TakeawaysActivity.TakeawayViewHolder menuHolder = this.holder;
                Intrinsics.checkNotNullParameter(menuHolder, "this$0");
                // The PopupMenu only supplies a MenuBuilder to inflate into and is never shown;
                // the bottom sheet displays that menu instead.
                PopupMenu popupMenu = new PopupMenu(((TakeawaysActivity) menuHolder.itemView.getContext()), menuHolder.getMMenuButton());
                MenuBuilder menu = (MenuBuilder) popupMenu.getMenu();
                Intrinsics.checkNotNullExpressionValue(menu, "p.menu");
                ((TakeawaysActivity) menuHolder.itemView.getContext()).getMenuInflater().inflate(R.menu.takeaway, menu);
                Comment comment = menuHolder.comment;
                // Delete stays only when the comment exists and isOwner equals TRUE; a null
                // comment, or an isOwner that is null or false, removes it.
                if (comment != null ? (!Intrinsics.areEqual(comment.getIsOwner(), Boolean.TRUE)) : (!false)) {
                    menu.removeItem(R.id.menu_delete);
                }
                BottomSheet.Builder builder = new BottomSheet.Builder(((TakeawaysActivity) menuHolder.itemView.getContext()));
                builder.setMenu(menu);
                // TakeawayMenuListener gets the holder and activity so it can act on whichever
                // item is picked.
                builder.setListener(new TakeawayMenuListener(menuHolder, ((TakeawaysActivity) menuHolder.itemView.getContext())));
                builder.show();
                return;
            }
        }
        TakeawaysActivity.TakeawayViewHolder likeHolder = this.holder;
        Intrinsics.checkNotNullParameter(likeHolder, "this$0");
        Comment comment2 = likeHolder.comment;
        // The like path requires a non-null comment and throws if it is missing.
        Intrinsics.checkNotNull(comment2);
        // A null favoritedByUser counts as not favorited, so such a tap sends a like.
        if (comment2.getFavoritedByUser() != null) {
            Comment comment3 = likeHolder.comment;
            Intrinsics.checkNotNull(comment3);
            Boolean favoritedByUser = comment3.getFavoritedByUser();
            Intrinsics.checkNotNull(favoritedByUser);
            if (favoritedByUser.booleanValue()) {
                favorited = true;
            }
        }
        // The row is redrawn before the request goes out. For example, a favorited comment shows
        // as unliked at once, then unlikeTakeaway runs.
        likeHolder.updateLikeState(favorited ^ true);
        if (favorited) {
            TakeawayLikeHelper.unlikeTakeaway(((TakeawaysActivity) likeHolder.itemView.getContext()).input, likeHolder.comment);
        } else {
            TakeawayLikeHelper.likeTakeaway(((TakeawaysActivity) likeHolder.itemView.getContext()).input, likeHolder.comment);
        }
    }
}
