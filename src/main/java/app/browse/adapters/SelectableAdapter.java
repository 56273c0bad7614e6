/*
 * Lists Selectable entries in a RecyclerView, with the pinned list shown first and the main list
 * after it as one run of positions. Each bound row shows an avatar, the display name and a
 * selection mark, and hands clicks to ClickActionListener. Subclasses must create PersonViewHolder
 * instances, because binding casts to that type.
 */
package app.browse.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ClickActionListener;
import app.ui.CircleTransform;

import com.telvodor.android.R;
import com.telvodor.android.model.Selectable;
import com.telvodor.android.model.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public abstract class SelectableAdapter extends RecyclerView.Adapter {

    public final ArrayList items;
    public final ArrayList pinnedItems;

    public SelectableAdapter(ArrayList items, ArrayList pinnedItems) {
        this.items = items;
        this.pinnedItems = pinnedItems;

        // Stable ids come from getItemId, so the same entity must keep the same id across data
        // changes.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return pinnedItems.size() + items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the entity id's hash code. Different entity ids can share a hash, and every
        // item without an entity id gets 0.
        Selectable item = getItem(position);
        if (item != null && item.getEntityId() != null) {
            return item.getEntityId().hashCode();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PersonViewHolder viewHolder = (PersonViewHolder) holder;
        Selectable item = getItem(position);
        if (item instanceof User) {
            User user = (User) item;
            // A user without a picture gets a cleared avatar, so a recycled row does not keep the
            // previous image. Non-users always show the group icon.
            if (TextUtils.isEmpty(user.getPicture())) {
                ImageView avatar = viewHolder.avatar;
                avatar.setImageDrawable(null);
            } else {
                RequestCreator requestCreator = Picasso.get().load(user.getPicture());
                requestCreator.transform(new CircleTransform());
                requestCreator.into(viewHolder.avatar, null);
            }
        } else {
            Picasso.get().load(R.drawable.ic_group).into(viewHolder.avatar, null);
        }
        viewHolder.getName().setText(item.getDisplayName());
        viewHolder.getSelectedIcon().setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // A new listener is set on every bind, replacing the one from the row's previous item.
        viewHolder.getRow().setOnClickListener(new ClickActionListener(item, viewHolder));
    }

    public final Selectable getItem(int position) {
        // Positions below pinnedItems.size() index the pinned list, and the rest are shifted down
        // by that size. With 2 pinned and 3 items, position 3 maps to items.get(1).
        if (position < pinnedItems.size()) {
            return (Selectable) pinnedItems.get(position);
        }
        return (Selectable) items.get(position - pinnedItems.size());
    }
}
