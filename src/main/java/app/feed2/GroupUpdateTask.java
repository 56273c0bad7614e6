/*
 * Ignores its argument and writes the stored group's content values to the "groups" row whose _id
 * equals the group id, inside a transaction. Both branches of the switch run the same code, so
 * `type` does not change the result.
 */
package app.feed2;

import timber.log.Timber;
import rx.functions.Action1;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.Group;

/**
 * Consumer-обработчик API-ответов.
 */
public final class GroupUpdateTask<T> implements Action1<T> {

    /**
     * Both branches are identical, so every value gives the same update.
     */
    public final int type;
    /**
     * Kept as a reference, so getContentValues is read when the update runs; changes made to the
     * group after construction are included.
     */
    public final Group group;

    public GroupUpdateTask(Group group, int type) {
        this.type = type;
        this.group = group;
    }

    @Override
    public final void call(T o) {
        switch (type) {
            case 0: {
                // Обновление данных группы в БД
                Group groupData = group;
                storage.Database networkUpdate = TelvodorApplication.getDatabase();
                storage.Database.Transaction t1 = networkUpdate.newTransaction();
                try {
                    // The id is bound as a string; for example, a group id of 42 becomes the
                    // selection argument "42".
                    networkUpdate.update("groups", groupData.getContentValues(), "_id=?", String.valueOf(groupData.getGroupId()));
                    // t1.markSuccessful() is reached only if update returns without throwing. Exceptions are logged
                    // and not rethrown, so the caller never sees a failed update.
                    t1.markSuccessful();
                } catch (Exception e) {
                    Timber.e(e, "Failed to update groups");
                } finally {
                    // The transaction is ended on every path, including after a logged exception.
                    t1.end();
                }
                return;
            }
            default: {
                // Обновление данных группы в БД
                Group groupData = group;
                storage.Database networkUpdate = TelvodorApplication.getDatabase();
                storage.Database.Transaction t1 = networkUpdate.newTransaction();
                try {
                    networkUpdate.update("groups", groupData.getContentValues(), "_id=?", String.valueOf(groupData.getGroupId()));
                    // Mirrors the first branch.
                    t1.markSuccessful();
                } catch (Exception e) {
                    Timber.e(e, "Failed to update groups");
                } finally {
                    t1.end();
                }
                return;
            }
        }
    }
}
