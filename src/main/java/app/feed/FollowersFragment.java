/*
 * Shows one user's followers, or the users they follow, as a list fed by a local database query,
 * while pages fetched from the API fill the tables behind it. onViewCreated starts the query,
 * whose results CallbackDispatcher hands to the list, and asks for the first page. A scroll
 * listener then asks for each next page, at an offset equal to the current row count, once the
 * last row is visible. hasMore and loadingMore gate those scroll requests, so one page is asked
 * for at a time and none once hasMore is false. onDestroyView disposes the query and closes the
 * last cursor.
 */
package app.feed;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvodor.android.Api;
import com.telvodor.android.CursorAdapter;
import com.telvodor.android.R;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.User;

import java.util.Arrays;

import app.callbacks.ActivityResultHandler;
import app.callbacks.CallbackDispatcher;
import app.feed2.PagedLoadConsumer;
import app.feed2.UserRepository;
import app.ui.ExtensionsKt;
import app.ui.ResultListener;
import app.ui.StateListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import rx.schedulers.Schedulers;

/**
 * The followers (argument "following" false) or the follow list ("following" true) of the user
 * whose key is the argument "userProfileKey". Pages of 20 are fetched into the followers table;
 * the list shows that table's rows for the user.
 */
public class FollowersFragment extends Fragment {
    /**
     * This is the number of rows per request. Offsets come from the row count, so after two full
     * pages the next request starts at 40.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Scroll requests are made only while this is true.
     */
    public boolean hasMore = true;
    /**
     * Set before each scroll-triggered page; while it is true, further scrolls ask for nothing.
     */
    public boolean loadingMore = false;
    /**
     * The list's current cursor, closed in onDestroyView if it is still open.
     */
    public Cursor fragment_user_list__cursor;
    private Disposable subscription;

    /**
     * Missing arguments mean the followers list.
     */
    private boolean isFollowing() {
        return getArguments() != null && getArguments().getBoolean("following", false);
    }

    /**
     * Returns 0 when the argument is missing; the query then matches RefUserId 0 and the API is
     * asked for key 0.
     */
    private long getUserProfileKey() {
        return getArguments() == null ? 0L : getArguments().getLong("userProfileKey", 0L);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.user_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                // With no adapter the count is 0. An empty list reports -1 as its last visible
                // position, which still meets count - 1, so offset 0 would be requested.
                int count = adapter == null ? 0 : adapter.getItemCount();
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The next page is asked for once the last row shows, one page at a time.
                if (hasMore && !loadingMore && manager != null && manager.findLastVisibleItemPosition() >= count - 1) {
                    loadingMore = true;
                    // The offset is the row count: with 20 rows shown, the request starts at row
                    // 20.
                    loadPage(count, new ToggleStateListener(FollowersFragment.this));
                }
            }
        });

        // The query runs again whenever either table changes; CallbackDispatcher kind 17 swaps the
        // cursor into the list.
        subscription = TelvodorApplication.getDatabase()
                .createQuery(Arrays.asList("followers", "user"),
                        "SELECT * FROM followers, user WHERE RefFollowerId=UserProfileKey AND RefUserId=? AND IsFollowing=? ORDER BY Ordering",
                        String.valueOf(getUserProfileKey()), isFollowing() ? "1" : "0")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackDispatcher(this));
        // The first page starts at offset 0 and does not set loadingMore.
        loadPage(0, new FlagSyncListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops the query from delivering rows once the view is gone.
        if (subscription != null) {
            subscription.dispose();
        }
        // Only an open cursor is closed, so a closed one is never closed twice.
        if (fragment_user_list__cursor != null && !fragment_user_list__cursor.isClosed()) {
            fragment_user_list__cursor.close();
        }
    }

    /**
     * Picks the following or followers endpoint; both take the user key, page size and offset.
     * Work is both subscribed and observed on io, so neither consumer runs on the main thread.
     * PagedLoadConsumer gets the listener, offset, key and direction; ActivityResultHandler gets
     * the direction and listener for errors.
     */
    private void loadPage(int offset, StateListener listener) {
        boolean following = isFollowing();
        long userKey = getUserProfileKey();
        Api.ApiService api = Api.createApiService();
        (following ? api.getFollowing(userKey, PAGE_SIZE, offset) : api.getFollowers(userKey, PAGE_SIZE, offset))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new PagedLoadConsumer(listener, offset, userKey, following),
                        new ActivityResultHandler(following, listener));
    }

    /** Shows the empty text when the list has no rows. */
    public void updateEmptyState() {
        View view = getView();
        if (view == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = ((RecyclerView) view.findViewById(R.id.user_list)).getAdapter();
        View empty = view.findViewById(R.id.user_list_empty);
        // A missing adapter counts as empty, just like zero items.
        if (adapter == null || adapter.getItemCount() == 0) {
            ExtensionsKt.show(empty);
        } else {
            ExtensionsKt.hide(empty);
        }
    }

    /**
     * Builds a User from each cursor row and binds it to a follower row.
     */
    public class Adapter extends CursorAdapter<FollowerViewHolder> {
        /**
         * Read once when the adapter is made; it hides the follow button on the viewer's own row.
         */
        private final String currentUserId = UserRepository.INSTANCE.currentProfileId();

        public Adapter(Cursor cursor) {
            super(cursor);
        }

        @NonNull
        @Override
        public FollowerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FollowerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_row, parent, false));
        }

        @Override
        public void bindViewHolder(FollowerViewHolder holder, Cursor cursor) {
            // A row that yields no user leaves the holder's user null and does not touch the
            // views, so a reused holder keeps showing what it showed before.
            User user = User.CREATOR.buildFromCursor(cursor);
            holder.user = user;
            if (user == null) {
                return;
            }
            user.loadAvatarImage(holder.image, false);
            holder.name.setText(user.getDisplayName());
            // No follow button on the user's own row, nor where the user can't be followed.
            if (currentUserId.equals(user.getUserProfileId()) || Boolean.FALSE.equals(user.getViewersCanFollow())) {
                ExtensionsKt.hide(holder.followButton);
            } else {
                ExtensionsKt.show(holder.followButton);
                holder.updateFollowButton();
            }
            // The row and its button share one listener class, told apart by the second argument:
            // 1 for the row and 0 for the button.
            holder.itemView.setOnClickListener(new FollowUserClickListener(holder, 1));
            holder.followButton.setOnClickListener(new FollowUserClickListener(holder, 0));
        }
    }

    /**
     * An inner, non-static class, so onRowClicked can reach the fragment's getActivity and
     * getView.
     */
    public class FollowerViewHolder extends RecyclerView.ViewHolder {
        public User user;
        public final ImageView image;
        public final TextView name;
        public final View followButton;
        public final TextView followButtonText;

        public FollowerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.follower_image);
            name = view.findViewById(R.id.follower_name);
            followButton = view.findViewById(R.id.follower_follow_button);
            followButtonText = view.findViewById(R.id.follower_follow_button_text);
        }

        /** Opens the row's profile over this list; back returns to the list. */
        public void onRowClicked() {
            FragmentActivity activity = getActivity();
            View view = getView();
            // Nothing opens without a profile id, an attached activity, and a view whose parent is
            // a View, because that parent's id names the container.
            if (user == null || user.getUserProfileId() == null || activity == null || view == null
                    || !(view.getParent() instanceof View)) {
                return;
            }
            // The profile is added into the container holding this list rather than replacing it,
            // and the back stack entry lets back remove it.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(((View) view.getParent()).getId(), ProfileFragment.ProfileFragmentFactory.create(user.getUserProfileId(), false))
                    .addToBackStack(null)
                    .commit();
        }

        /** Draws the follow button from the user's follow flag; a null flag shows as not following. */
        public void updateFollowButton() {
            if (user == null) {
                return;
            }
            if (Boolean.TRUE.equals(user.getUserFollows())) {
                followButton.setBackgroundResource(R.drawable.dg_toggle_on_background);
                // Each branch sets background, text colour and label together, so a reused button
                // never keeps part of the other look.
                followButtonText.setTextColor(itemView.getResources().getColor(R.color.dg_toggle_on_text_color));
                followButtonText.setText(R.string.following);
            } else {
                followButton.setBackgroundResource(R.drawable.dg_toggle_off_background);
                followButtonText.setTextColor(itemView.getResources().getColor(R.color.dg_toggle_off_text_color));
                followButtonText.setText(R.string.follow);
            }
        }

        /** Puts the follow flag back to its value before the click when the request fails. */
        public class FollowCallback implements ResultListener {
            /**
             * The follow flag from before the click, restored by onError.
             */
            private final boolean userFollows;

            public FollowCallback(boolean userFollows) {
                this.userFollows = userFollows;
            }

            /**
             * Nothing needs undoing on success.
             */
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(@NonNull String message) {
                // With a null user only the redraw runs, and updateFollowButton then returns at
                // once.
                if (user != null) {
                    user.setUserFollows(userFollows);
                }
                updateFollowButton();
            }
        }
    }
}
