/*
 * Reverts a takeaway change after a failed request. It restores the input's comments from a JSON
 * snapshot, saves the input, and posts a sticky InputUpdatedEvent. It then logs a warning that
 * depends on `type` and runs onDone when one was given.
 */
package app.feed2;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;
import rx.functions.Action1;
import com.telvodor.android.model.Comments;
import com.telvodor.android.model.Input;
import com.google.gson.Gson;

import app.events.InputUpdatedEvent;

/**
 * Consumer-обработчик ошибок API-запросов удаления и изменения takeaway.
 */
public final class TakeawayCommentsConsumer<T> implements Action1<T> {

    // 0 — ошибка удаления, иначе — ошибка изменения
    public final int type;
    public final Input input;
    /**
     * Parsed with Gson as a Comments array and set back on the input, replacing whatever comments
     * it holds when this runs.
     */
    public final String commentsJson;
    public final Runnable onDone;

    public TakeawayCommentsConsumer(Input input, String commentsJson, Runnable onDone, int type) {
        this.type = type;
        this.input = input;
        this.commentsJson = commentsJson;
        this.onDone = onDone;
    }

    @Override
    public final void call(T o) {
        // Восстановление прежних комментариев, логирование ошибки и вызов onDone
        Input i = input;
        String json = commentsJson;
        Runnable done = onDone;
        // The argument must be a Throwable; otherwise this cast throws before the comments are
        // restored.
        Throwable throwable = (Throwable) o;
        Object[] args = new Object[0];
        i.setComments(new Gson().fromJson(json, Comments[].class));
        i.updateDb();
        // Subscribers are notified before the warning is logged and before onDone runs.
        EventBus.getDefault().postSticky(new InputUpdatedEvent());
        switch (type) {
            case 0:
                Timber.w(throwable, "Error deleting takeaway", args);
                break;
            default:
                Timber.w(throwable, "Error updating takeaway", args);
                break;
        }
        // onDone is optional; when it is null the rollback still completes.
        if (done != null) {
            done.run();
        }
    }
}
