/*
 * Handles a failed paging request: it logs the Throwable with a message chosen by `type`, then
 * calls onFailure on the listener.
 */
package app.feed2;

import timber.log.Timber;
import rx.functions.Action1;
/**
 * Consumer-обработчик ошибок API-запросов для пагинации.
 */
public final class PagingErrorConsumer<T> implements Action1<T> {

    /**
     * Types 0 and 1 log with no message, 2 is for recommendations, 3 is for the collection, and
     * any other value uses the message about saving to the database.
     */
    public final int type;
    public final app.feed2.InputRepository.ListCallback pagingListener;

    public PagingErrorConsumer(app.feed2.InputRepository.ListCallback pagingListener, int type) {
        this.type = type;
        this.pagingListener = pagingListener;
    }

    @Override
    public final void call(T o) {
        // Логирование ошибки и уведомление listener'а о неудаче
        app.feed2.InputRepository.ListCallback pl = pagingListener;
        // The argument must be a Throwable; anything else throws here, before the log call and
        // before onFailure.
        Throwable throwable = (Throwable) o;
        switch (type) {
            case 0:
            case 1:
                Timber.e(throwable);
                break;
            case 2:
                Timber.e(throwable, "Error requesting recommendations for user");
                break;
            case 3:
                Timber.e(throwable, "Error requesting collection for user");
                break;
            default:
                Timber.e(throwable, "Error saving input items to DB");
                break;
        }
        // Runs for every type, always after the log call.
        pl.onFailure();
    }
}
