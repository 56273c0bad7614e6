package app.feed2;

import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.model.Group;

/**
 * Consumer-обработчик API-ответов.
 */
public final class GroupUpdateTask implements ye.b_2 {

    public final int type;
    public final Group group;

    public GroupUpdateTask(Group group, int type) {
        this.type = type;
        this.group = group;
    }

    @Override
    public final void d(Object o) {
        switch (type) {
            // Only the row whose _id matches the group id is updated.
            case 0: {
                // Обновление данных группы в БД
                Group groupData = group;
                sa.a_2 networkUpdate = TelvodorApplication.getDatabase();
                sa.a_2.f_2 t1 = networkUpdate.A();
                try {
                    networkUpdate.Q("groups", groupData.getContentValues(), "_id=?", String.valueOf(groupData.getGroupId()));
                    // t1.d() is reached only if Q returns without throwing. Exceptions are logged
                    // and not rethrown, so the caller never sees a failed update.
                    t1.d();
                } catch (Exception e) {
                    lf.a_2.a.e(e, "Failed to update groups");
                } finally {
                    // Runs whether the update succeeded or failed.
                    t1.a();
                }
                return;
            }
            default: {
                // Обновление данных группы в БД
                Group groupData = group;
                sa.a_2 networkUpdate = TelvodorApplication.getDatabase();
                sa.a_2.f_2 t1 = networkUpdate.A();
                try {
                    networkUpdate.Q("groups", groupData.getContentValues(), "_id=?", String.valueOf(groupData.getGroupId()));
                    t1.d();
                } catch (Exception e) {
                    lf.a_2.a.e(e, "Failed to update groups");
                } finally {
                    t1.a();
                }
                return;
            }
        }
    }
}
