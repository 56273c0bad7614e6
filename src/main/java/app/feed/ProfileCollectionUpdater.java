/*
 * Applies data to a profile collection screen. accept runs a database query, turns its rows into
 * Input items, diffs them against the fragment's current list and switches between the list and
 * its empty-state messages. d stores one of three permission flags, chosen by mode. Both methods
 * read and write fields of the shared fragment. accept holds the fragment's lock while it reads
 * the cursor, replaces the list and changes the views, and it does nothing while the activity is
 * missing, finishing or destroyed.
 */
package app.feed;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.telvodor.android.R;
import com.telvodor.android.model.Input;

import java.util.ArrayList;
import java.util.List;

public final class ProfileCollectionUpdater implements io.reactivex.functions.Consumer<Object> {
    /**
     * Only d reads mode; accept behaves the same for every mode.
     */
    public final int mode;
    public final ProfileCollectionFragment profile;

    public ProfileCollectionUpdater(ProfileCollectionFragment profileCollectionFragment, int i) {
        this.mode = i;
        this.profile = profileCollectionFragment;
    }

    @Override
    public void accept(Object obj) {
        ProfileCollectionFragment profileCollectionFragment = this.profile;
        storage.Database.Query cursorResult = (storage.Database.Query) obj;
        Activity activity = profileCollectionFragment.getActivity();
        // The check comes before the query runs, so a closed screen never opens a cursor.
        if (!(activity == null || activity.isFinishing() || activity.isDestroyed())) {
            Cursor cursor = cursorResult.run();
            synchronized (profileCollectionFragment.lock) {
                // A null cursor, or one with no rows, takes the empty branch below.
                if (cursor != null && cursor.moveToFirst()) {
                    List<Input> arrayList = new ArrayList<>(cursor.getCount());
                    while (!cursor.isAfterLast()) {
                        Input buildFromCursor = Input.Companion.buildFromCursor(cursor);
                        // Each item's list id comes from the row's _id column.
                        buildFromCursor.setListId(cursor.getInt(cursor.getColumnIndex("_id")));
                        arrayList.add(buildFromCursor);
                        cursor.moveToNext();
                    }
                    // The old list is read before the field is replaced. Passing false turns off
                    // move detection, so a reordered item shows up as a removal plus an insertion.
                    DiffUtil.DiffResult calculateDiff = DiffUtil.calculateDiff(new Input.InputDiffCallback(profileCollectionFragment.inputs, arrayList), false);
                    profileCollectionFragment.inputs = arrayList;
                    ProfileCollectionFragment.CollectionAdapter collectionAdapter = profileCollectionFragment.adapter;
                    if (collectionAdapter != null) {
                        calculateDiff.dispatchUpdatesTo(collectionAdapter);
                    }
                    if (collectionAdapter != null) {
                        collectionAdapter.notifyDataSetChanged();
                    }
                    // Visibility 0 is VISIBLE and 8 is GONE, so the list is shown and both
                    // empty-state messages are hidden.
                    View view = profileCollectionFragment.getView();
                    ((RecyclerView) (view == null ? null : view.findViewById(R.id.profile_collection))).setVisibility(0);
                    view = profileCollectionFragment.getView();
                    ((TextView) (view == null ? null : view.findViewById(R.id.empty_profile_collection))).setVisibility(8);
                    view = profileCollectionFragment.getView();
                    ((TextView) (view == null ? null : view.findViewById(R.id.empty_profile_collection_track))).setVisibility(8);
                } else if (!profileCollectionFragment.loading) {
                    // While the fragment's loading flag is set, an empty result changes no views.
                    View view2 = profileCollectionFragment.getView();
                    ((RecyclerView) (view2 == null ? null : view2.findViewById(R.id.profile_collection))).setVisibility(8);
                    view2 = profileCollectionFragment.getView();
                    ((TextView) (view2 == null ? null : view2.findViewById(R.id.empty_profile_collection))).setVisibility(0);
                    // The second empty message is shown only when completedOnly is set; otherwise
                    // it is hidden.
                    if (profileCollectionFragment.completedOnly) {
                        view2 = profileCollectionFragment.getView();
                        ((TextView) (view2 == null ? null : view2.findViewById(R.id.empty_profile_collection_track))).setVisibility(0);
                    } else {
                        view2 = profileCollectionFragment.getView();
                        ((TextView) (view2 == null ? null : view2.findViewById(R.id.empty_profile_collection_track))).setVisibility(8);
                    }
                }
                // The cursor is closed in both branches while the lock is still held; a cursor
                // that is already closed is left as it is.
                if (!(cursor == null || cursor.isClosed())) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Stores a Boolean chosen by mode. Mode 0 sets canRecommend and redraws the adapter, mode 1
     * sets canTarget, and any other mode sets managePathways. obj must be a non-null Boolean, or
     * the cast or the unboxing throws.
     */
    public void d(Object obj) {
        int i = this.mode;
        ProfileCollectionFragment profileCollectionFragment;
        Activity activity;
        Boolean bool;
        if (i == 0) {
            profileCollectionFragment = this.profile;
            bool = (Boolean) obj;
            activity = profileCollectionFragment.getActivity();
            // Only mode 0 checks that the activity is still alive; the other modes write their
            // flag regardless.
            if (!(activity == null || activity.isFinishing() || activity.isDestroyed())) {
                profileCollectionFragment.canRecommend = bool.booleanValue();
                ProfileCollectionFragment.CollectionAdapter collectionAdapter = profileCollectionFragment.adapter;
                if (collectionAdapter != null) {
                    collectionAdapter.notifyDataSetChanged();
                }
            }
        } else if (i == 1) {
            profileCollectionFragment = this.profile;
            bool = (Boolean) obj;
            profileCollectionFragment.canTarget = bool.booleanValue();
        } else {
            profileCollectionFragment = this.profile;
            bool = (Boolean) obj;
            profileCollectionFragment.managePathways = bool.booleanValue();
        }
    }
}
