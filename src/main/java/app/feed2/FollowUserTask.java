/*
 * Updates the local database after a follow or unfollow, then tells the listener it succeeded.
 * Each path runs in one transaction. It changes the current user's following count and the other
 * user's follower count, and sets the UserFollows flag. It also inserts or deletes the pair of
 * followers rows that link the two users in both directions. The item passed to call is ignored,
 * and if either user can't be found call returns early, the transaction ends without being marked
 * successful, and the listener isn't called.
 */
package app.feed2;

import rx.functions.Action1;
import app.ui.ResultListener;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.Follower;
import com.telvodor.android.model.User;
import storage.Database;

public final class FollowUserTask<T> implements Action1<T> {

    // 0 unfollows the user, any other value follows them
    public final int variant;

    public final String userProfileId;

    public final ResultListener listener;

    public FollowUserTask(String userProfileId, ResultListener listener, int variant) {
        this.variant = variant;
        this.userProfileId = userProfileId;
        this.listener = listener;
    }

    @Override
    public final void call(T p1) {
        String id;
        switch (variant) {
            case 0: {
                id = userProfileId;
                final ResultListener resultListener = listener;
                Database db = TelvodorApplication.getDatabase();
                Database.Transaction transaction = db.newTransaction();

                try {
                    User currentUser = UserRepository.INSTANCE.getCurrentUser();
                    if (currentUser == null) {
                        return;
                    }

                    User user = UserRepository.INSTANCE.getUserByProfileId(id);
                    if (user == null) {
                        return;
                    }

                    // cv carries the values for two updates in turn; the following count is
                    // cleared after the first update, before cv is reused for the other user's
                    // row.
                    User cv = new User();
                    Integer currentUserFollowingCount = currentUser.getFollowingCount();
                    // A null count becomes -1 and is then clamped, so a null or zero count is
                    // stored as 0; for example, 5 becomes 4.
                    if (currentUserFollowingCount == null) {
                        currentUserFollowingCount = -1;
                    } else {
                        currentUserFollowingCount = currentUserFollowingCount - 1;
                    }

                    if (currentUserFollowingCount < 0) {
                        currentUserFollowingCount = 0;
                    }

                    cv.setFollowingCount(currentUserFollowingCount);
                    db.update("user", cv.getContentValues(), "UserProfileId=?", currentUser.getUserProfileId());
                    cv.setFollowingCount(null);

                    // When the follower count is unknown it isn't set on cv, and only UserFollows
                    // is changed on that user's row.
                    if (user.getFollowerCount() != null) {
                        Integer userFollowerCount = user.getFollowerCount();
                        if (userFollowerCount == null) {
                            userFollowerCount = -1;
                        } else {
                            userFollowerCount = userFollowerCount - 1;
                        }

                        if (userFollowerCount < 0) {
                            userFollowerCount = 0;
                        }

                        cv.setFollowerCount(userFollowerCount);
                    }

                    cv.setUserFollows(false);
                    db.update("user", cv.getContentValues(), "UserProfileId=?", id);
                    // The link is two rows: one keyed by the other user with the current user as
                    // follower and IsFollowing=0, and its mirror keyed by the current user with
                    // IsFollowing=1; both are removed.
                    db.delete("followers", "RefUserId=? AND RefFollowerId=? AND IsFollowing=0",
                            String.valueOf(user.getUserProfileKey()), String.valueOf(currentUser.getUserProfileKey()));
                    db.delete("followers", "RefUserId=? AND RefFollowerId=? AND IsFollowing=1",
                            String.valueOf(currentUser.getUserProfileKey()), String.valueOf(user.getUserProfileKey()));
                    transaction.setSuccessful();
                } finally {
                    // Runs on every exit, including the early returns and any exception from the
                    // writes.
                    transaction.end();
                }

                // Reached only when the try block finishes normally; the early returns skip this
                // call.
                resultListener.onSuccess();
                break;
            }
            default: {
                id = userProfileId;
                final ResultListener resultListener2 = listener;
                Database db = TelvodorApplication.getDatabase();
                Database.Transaction transaction = db.newTransaction();

                try {
                    User currentUser = UserRepository.INSTANCE.getCurrentUser();
                    if (currentUser == null) {
                        return;
                    }

                    User user = UserRepository.INSTANCE.getUserByProfileId(id);
                    if (user == null) {
                        return;
                    }

                    User cv = new User();
                    Integer currentUserFollowingCount = currentUser.getFollowingCount();
                    // A null count is treated as 0, so the stored value is at least 1; for
                    // example, 3 becomes 4.
                    if (currentUserFollowingCount == null) {
                        currentUserFollowingCount = 0;
                    }

                    cv.setFollowingCount(currentUserFollowingCount + 1);
                    db.update("user", cv.getContentValues(), "UserProfileId=?", currentUser.getUserProfileId());
                    cv.setFollowingCount(null);
                    Integer userFollowerCount = user.getFollowerCount();
                    if (userFollowerCount == null) {
                        userFollowerCount = 0;
                    }

                    cv.setFollowerCount(userFollowerCount + 1);
                    cv.setUserFollows(true);
                    db.update("user", cv.getContentValues(), "UserProfileId=?", id);
                    Follower myFollowing = new Follower();
                    Long key = user.getUserProfileKey();
                    // A missing profile key is written as 0 rather than left null.
                    if (key == null) {
                        key = 0L;
                    }

                    myFollowing.setUserId(key);
                    Long myKey = currentUser.getUserProfileKey();
                    if (myKey == null) {
                        myKey = 0L;
                    }

                    myFollowing.setFollowerId(myKey);
                    myFollowing.setOrdering(0);
                    myFollowing.setFollowing(false);
                    // These two inserts mirror the two rows the unfollow path deletes: this one is
                    // keyed by the followed user with IsFollowing false, the next by the current
                    // user with IsFollowing true.
                    db.insert("followers", myFollowing.getContentValues(), 5);
                    Follower hisFollowing = new Follower();
                    Long myKey2 = currentUser.getUserProfileKey();
                    if (myKey2 == null) {
                        myKey2 = 0L;
                    }

                    hisFollowing.setUserId(myKey2);
                    Long key2 = user.getUserProfileKey();
                    if (key2 == null) {
                        key2 = 0L;
                    }

                    hisFollowing.setFollowerId(key2);
                    hisFollowing.setOrdering(0);
                    hisFollowing.setFollowing(true);
                    db.insert("followers", hisFollowing.getContentValues(), 5);
                    transaction.setSuccessful();
                } finally {
                    transaction.end();
                }

                resultListener2.onSuccess();
                break;
            }
        }
    }
}
