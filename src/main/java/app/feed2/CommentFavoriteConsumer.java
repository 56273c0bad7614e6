/*
 * Ignores its argument and resets the comment's favorited flag: TRUE when `type` is 0 and FALSE
 * for any other value. It then writes the input back to the database and posts a sticky
 * InputUpdatedEvent.
 */
package app.feed2;

import org.greenrobot.eventbus.EventBus;
import rx.functions.Action1;
import com.telvodor.android.model.Comment;
import com.telvodor.android.model.Input;

import app.events.InputUpdatedEvent;

/**
 * Consumer-обработчик ошибок API-запросов избранного.
 */
public final class CommentFavoriteConsumer<T> implements Action1<T> {

    // 0 — вернуть отметку избранного, иначе — снять её
    public final int type;
    public final Comment comment;
    public final Input input;

    public CommentFavoriteConsumer(Comment comment, Input input, int type) {
        this.type = type;
        this.comment = comment;
        this.input = input;
    }

    @Override
    public final void call(T o) {
        // Восстановление прежнего состояния избранного и оповещение подписчиков
        Comment c = comment;
        Input i = input;
        switch (type) {
            case 0:
                c.setFavoritedByUser(Boolean.TRUE);
                break;
            default:
                c.setFavoritedByUser(Boolean.FALSE);
                break;
        }
        // The database write is made through the input, not the comment, after the flag has been
        // changed.
        i.updateDb();
        // Posted sticky, so EventBus keeps the event for subscribers that register later.
        EventBus.getDefault().postSticky(new InputUpdatedEvent());
    }
}
