/*
 * Receives one half of a group load, either the group's details (type 0) or a response with its
 * members (any other type). It stores that value in its own shared Ref holder and then calls
 * saveGroupWithMembers with both holders. The holders are ObjectRef objects, so a value stored in
 * one is visible to anything else that holds the same Ref.
 */
package app.feed2;

import kotlin.jvm.internal.Ref;
import rx.functions.Action1;
import com.telvodor.android.model.Group;
import com.telvodor.android.model.network.ItemsListResponse;

/**
 * Consumer-обработчик API-ответов для загрузки данных и участников группы.
 */
public final class GroupMembersConsumer<T> implements Action1<T> {

    // 0 — получены данные группы, иначе — получены участники
    public final int type;
    /**
     * Always receives this consumer's own value: a Group when type is 0, an ItemsListResponse
     * otherwise.
     */
    public final Ref.ObjectRef resultHolder;
    /**
     * Only read here; it holds the other half of the pair, whatever it currently contains.
     */
    public final Ref.ObjectRef otherHolder;
    public final long userId;
    public final app.feed2.InputRepository.ListCallback pagingListener;

    public GroupMembersConsumer(Ref.ObjectRef resultHolder,
                                Ref.ObjectRef otherHolder,
                                long userId,
                                app.feed2.InputRepository.ListCallback pagingListener,
                                int type) {
        this.type = type;
        this.resultHolder = resultHolder;
        this.otherHolder = otherHolder;
        this.userId = userId;
        this.pagingListener = pagingListener;
    }

    @Override
    public final void call(T o) {
        switch (type) {
            case 0: {
                // Данные группы получены — сохранение группы вместе с участниками
                Ref.ObjectRef g = resultHolder;
                Ref.ObjectRef members = otherHolder;
                long uid = userId;
                app.feed2.InputRepository.ListCallback listener = pagingListener;
                Group groupData = (Group) o;
                // The element is assigned before the save call, so the save sees the group that
                // has just arrived.
                g.element = groupData;
                app.feed2.GroupRepository.saveGroupWithMembers(g, members, uid, listener);
                return;
            }
            default: {
                // Участники группы получены — сохранение группы вместе с участниками
                Ref.ObjectRef members = resultHolder;
                Ref.ObjectRef g = otherHolder;
                long uid = userId;
                app.feed2.InputRepository.ListCallback listener = pagingListener;
                ItemsListResponse membersData = (ItemsListResponse) o;
                members.element = membersData;
                app.feed2.GroupRepository.saveGroupWithMembers(g, members, uid, listener);
                return;
            }
        }
    }
}
