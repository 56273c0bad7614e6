/*
 * Moves a freshly loaded cursor into a fragment's content_list RecyclerView, and chooses between
 * showing the list and showing the content_empty_frame. Each lookup calls getView again, so it
 * works against whatever view exists when the runnable runs, and a missing view gives null
 * lookups. Mode 0 stores the cursor on the InputFeedFragment and may create an InputFeedAdapter;
 * mode 1 keeps it in the GroupsListFragment's cursorAdapter and may build a GroupCursorAdapter.
 */
package app.feed;

import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvodor.android.CursorAdapter;
import com.telvodor.android.R;

import app.ui.ExtensionsKt;

/**
 * Applies a fresh cursor to a list. Mode 0 serves InputFeedFragment and mode 1 serves
 * GroupsListFragment. The mode is fixed by the constructor used, and owner is cast to match it.
 */
public final class CursorUpdateRunnable implements Runnable {

    public final Cursor cursor;
    public final boolean showEmptyState;
    public final Object owner;
    public final int mode;


    /**
     * Sets mode 1, the GroupsListFragment branch.
     */
    public CursorUpdateRunnable(Cursor cursor0, boolean showEmptyState0, GroupsListFragment owner0) {

        super();
        this.mode=1;
        this.cursor = cursor0;
        this.showEmptyState = showEmptyState0;
        this.owner = owner0;
    }

    public CursorUpdateRunnable(InputFeedFragment owner0, Cursor cursor0, boolean showEmptyState0) {

        super();
        this.mode=0;
        this.owner = owner0;
        this.cursor = cursor0;
        this.showEmptyState = showEmptyState0;
    }

    @Override
    public final void run() {
        // Mode 1 is handled by the default branch, so any value other than 0 takes the groups
        // path.
        switch(this.mode) {
           case 0: {
                InputFeedFragment owner = (InputFeedFragment)this.owner;
                Cursor cursor = this.cursor;
                boolean showEmptyState = this.showEmptyState;
                View fragmentView = owner.getView();
                // When the list view is gone, for example after the fragment's view was destroyed,
                // the cursor has nowhere to go and is closed here.
                if ((fragmentView == null ? null : fragmentView.findViewById(R.id.content_list)) == null) {
                    cursor.close();
                } else {
                    // moveToFirst returns false for an empty cursor, and that selects the
                    // empty-state path.
                    if (!cursor.moveToFirst()) {
                        if (showEmptyState) {
                            View view__ = owner.getView();
                            ExtensionsKt.show(view__ == null ? null : view__.findViewById(R.id.content_empty_frame));

                            View view0 = owner.getView();
                            ExtensionsKt.hide(view0 == null ? null : view0.findViewById(R.id.content_list));
                            return;
                        }
                        // When the empty state is suppressed, an empty cursor is closed and the
                        // current list stays as it is.
                        cursor.close();
                        return;
                    }
                    View view2 = owner.getView();
                    CursorAdapter adapter = (CursorAdapter)(view2 == null ? null : (RecyclerView)view2.findViewById(R.id.content_list)).getAdapter();
                    // An existing adapter takes the new cursor through swapCursor; only the first
                    // delivery creates an InputFeedAdapter.
                    if (adapter != null) {
                        adapter.swapCursor(cursor);
                    } else {
                        View view__ = owner.getView();
                        RecyclerView contentView =  (RecyclerView)(view__ == null ? null : view__.findViewById(R.id.content_list));
                        InputFeedFragment  clInputFeedFrg = owner;
                        contentView.setAdapter(  clInputFeedFrg.new InputFeedAdapter(cursor));
                    }
                    View view_ = owner.getView();
                    ExtensionsKt.show(view_ == null ? null : view_.findViewById(R.id.content_list));
                    View view5 = owner.getView();
                    ExtensionsKt.hide(view5 != null ? view5.findViewById(R.id.content_empty_frame) : null);
                    // closeCursor runs while the owner still holds its previous cursor, and the
                    // new one is stored only afterwards.
                    owner.closeCursor();
                    owner.setCursor(cursor);
                }
                 return;
           }
            default: {

                Cursor cursor = this.cursor;
                boolean showEmptyState = this.showEmptyState;
                GroupsListFragment  owner = (GroupsListFragment ) this.owner;

                // Groups use getCount instead of moveToFirst; an empty cursor with showEmptyState
                // false falls into the else branch and is shown as an empty list.
                if (cursor.getCount() == 0 && showEmptyState) {
                    View view = owner.getView();
                    ExtensionsKt.hide(view == null ? null : view.findViewById(R.id.content_list));
                    View view0 = owner.getView();
                    ExtensionsKt.show(view0 == null ? null : view0.findViewById(R.id.content_empty_frame));
                    View view2 = owner.getView();
                    ((TextView)(view2 == null ? null : view2.findViewById(R.id.empty_title)))
                            .setText(R.string.empty_group_feed_title);
                    View view3 = owner.getView();
                    (( TextView)(view3 == null ? null : view3.findViewById(R.id.empty_message))).setVisibility(4);
                    View view4 = owner.getView();
                    ExtensionsKt.show(view4 == null ? null : view4.findViewById(R.id.empty_action));
                    View view5 = owner.getView();
                    ((TextView)(view5 == null ? null : view5.findViewById(R.id.empty_action_message))).setText(R.string.empty_group_feed_action);
                    View view6 = owner.getView();
                    (view6 == null ? null : (FrameLayout)view6.findViewById(R.id.empty_action)).setOnClickListener(EventBusClickListener.INSTANCE);
                } else {
                    View view = owner.getView();
                    ExtensionsKt.show(view == null ? null : view.findViewById(R.id.content_list));
                   View view0 = owner.getView();
                    ExtensionsKt.hide(view0 == null ? null : view0.findViewById(R.id.content_empty_frame));
                    CursorAdapter cursorAdapter = owner.cursorAdapter;
                    // The layout manager, the spacing decoration and the adapter are set up only
                    // when no adapter exists yet, so later runs never add a second decoration and
                    // only swap the cursor.
                    if (cursorAdapter == null) {
                        owner.cursorAdapter = owner.new GroupCursorAdapter(cursor);
                        View view3 = owner.getView();
                        View layoutView = owner.getView();

                        (view3 == null ? null : (RecyclerView)view3.findViewById (R.id.content_list))
                                .setLayoutManager(new LinearLayoutManager(
                                        (layoutView == null) ?  null: layoutView.getContext()));

                        View view4 = owner.getView();
                        (view4 == null ? null : (RecyclerView)view4.findViewById(R.id.
                                content_list)).addItemDecoration(owner.new GroupSpacingDecoration());
                        View view5 = owner.getView();
                       (view5 == null ? null : (RecyclerView)view5.findViewById(R.id.
                                content_list)).setAdapter(owner.cursorAdapter);
                    } else {
                        cursorAdapter.swapCursor(cursor);
                    }
                }
                return;
            }
            }
    }
}
