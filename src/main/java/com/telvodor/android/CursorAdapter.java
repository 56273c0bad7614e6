/*
 * Adapts a Cursor to a RecyclerView: item count, view type, item id and binding each move the one
 * shared cursor to the requested row and read it there. The dataValid flag gates all reads. It is
 * set from whether a cursor exists and has the id column, then flipped by the registered
 * CursorObserver on change or invalidation. swapCursor moves the observer to the new cursor and
 * refreshes the list.
 */
package com.telvodor.android;

import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter backed by a {@link Cursor}.
 * <p/>
 * Rows are identified by the id column, and the adapter is refreshed whenever the cursor
 * reports a change or is invalidated.
 */
public abstract class CursorAdapter<VH extends RecyclerView.ViewHolder>  extends RecyclerView.Adapter<VH> {

    /**
     * False with no cursor, a missing id column or an invalidated cursor; getItemCount then
     * reports 0 and binding throws.
     */
    public boolean dataValid;
    /**
     * Index of the id column, or -1 when the cursor lacks it.
     */
    public int rowIdColumn;
    public DataSetObserver changeObserver;

    public String idColumnName;

    public Cursor cursor;

    public CursorAdapter(final Cursor cursor) {
        this.cursor = cursor;
        this.dataValid = cursor != null;
        this.idColumnName = "_id";
        this.changeObserver = new CursorObserver();
        if(this.cursor != null) {
            this.rowIdColumn = this.cursor.getColumnIndex("_id");
            if (this.rowIdColumn == -1) this.dataValid = false;
            this.cursor.registerDataSetObserver(this.changeObserver);
        }
    }

    /**
     * Binds a view to row contents in the underlying cursor.
     */
    abstract public void bindViewHolder(VH viewHolder, Cursor cursor);

    /**
     * Used to differentiate views. Override with custom logic.
     */
    public int getViewType(final Cursor cursor){
        return 0;
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final VH viewHolder, final int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // Positions the shared cursor on the row so that bindViewHolder reads that row;
        // getItemViewType moves the same cursor, so its position is only meaningful inside these
        // calls.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindViewHolder(viewHolder, cursor);
    }

    @Override
    public int getItemViewType(final int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        return getViewType(cursor);
    }

    @Override
    public long getItemId(int position) {
        // Any row that cannot be reached gets id 0, so ids are not distinct in that case.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored and stable ids are always on, resting on getItemId returning row
        // ids.
        super.setHasStableIds(true);
    }

    public Cursor swapCursor(final Cursor newCursor) {
        // Passing the current cursor again returns null and sends no notification; otherwise the
        // old cursor is returned without being closed.
        if (newCursor == cursor) {
            return null;
        }
        final Cursor oldCursor = cursor;
        if (oldCursor != null && changeObserver != null) {
            oldCursor.unregisterDataSetObserver(changeObserver);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (changeObserver != null) {
                newCursor.registerDataSetObserver(changeObserver);
            }
            // Uses idColumnName, so a new cursor without that column leaves dataValid false and
            // the list empty.
            rowIdColumn = newCursor.getColumnIndex(idColumnName);
            dataValid = rowIdColumn != -1;
        } else {
            rowIdColumn = -1;
            dataValid = false;
        }
        // notify the adapter's observers
        notifyDataSetChanged();
        return oldCursor;
    }

    public class CursorObserver extends DataSetObserver {

        public CursorObserver() {}

        @Override
        public void onChanged() {
            super.onChanged();
            // Sets dataValid back to true on any change, even after an earlier invalidation.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
