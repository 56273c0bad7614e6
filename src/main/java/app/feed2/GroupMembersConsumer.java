package app.feed2;

import com.telvodor.android.model.Group;
import com.telvodor.android.model.network.ItemsListResponse;

/**
 * Consumer-обработчик API-ответов для загрузки данных и участников группы.
 */
public final class GroupMembersConsumer implements ye.b_2 {

    // 0 — получены данные группы, иначе — получены участники
    public final int type;
    public final dc.t_2 resultHolder;
    public final dc.t_2 otherHolder;
    public final long userId;
    public final app.feed2.InputRepository.ListCallback pagingListener;

    public GroupMembersConsumer(dc.t_2 resultHolder,
                                dc.t_2 otherHolder,
                                long userId,
                                app.feed2.InputRepository.ListCallback pagingListener,
                                int type) {
        this.type = type;
        this.resultHolder = resultHolder;
        this.otherHolder = otherHolder;
        this.userId = userId;
        this.pagingListener = pagingListener;
    }

    /**
     * Whichever response arrives, saveGroupWithMembers is called with the group holder first and
     * the members holder second.
     */
    @Override
    public final void d(Object o) {
        switch (type) {
            case 0: {
                // Данные группы получены — сохранение группы вместе с участниками
                dc.t_2 g = resultHolder;
                dc.t_2 members = otherHolder;
                long uid = userId;
                app.feed2.InputRepository.ListCallback listener = pagingListener;
                Group groupData = (Group) o;
                // The response is written into the holder before the save call, so the call sees
                // it.
                g.m = groupData;
                app.feed2.GroupRepository.saveGroupWithMembers(g, members, uid, listener);
                return;
            }
            default: {
                // Участники группы получены — сохранение группы вместе с участниками
                dc.t_2 members = resultHolder;
                dc.t_2 g = otherHolder;
                long uid = userId;
                app.feed2.InputRepository.ListCallback listener = pagingListener;
                ItemsListResponse membersData = (ItemsListResponse) o;
                members.m = membersData;
                app.feed2.GroupRepository.saveGroupWithMembers(g, members, uid, listener);
                return;
            }
        }
    }
}
