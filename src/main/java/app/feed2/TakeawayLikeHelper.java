package app.feed2;

import com.telvodor.android.Api;
import com.telvodor.android.model.Comment;
import com.telvodor.android.model.Input;
import com.segment.analytics.Properties;

import org.greenrobot.eventbus.EventBus;
import app.events.TakeawayChangedEvent;
import app.callbacks.CallbackDispatcher2;
import app.callbacks.RequestResultCallback;
import rx.schedulers.Schedulers;

/**
 * Helper class for like/unlike actions.
 */
public class TakeawayLikeHelper {

    /**
     * {@link Tracker}
     */
    public static Tracker analytics = Tracker.INSTANCE;

    /**
     * Take action to like a takeaway, and then also synchronize like with backend.
     *
     * @param input   {@link Input} to which takeaway was associated
     * @param comment {@link Comment} representing takeaway
     */
    public static void likeTakeaway(Input input, Comment comment) {
        // Local state is changed and saved before the request, so listeners see the like at once.
        // The server call runs on a background scheduler.
        comment.setFavoritedByUser(true);
        input.updateDb();

        EventBus.getDefault().post(new TakeawayChangedEvent());

        Properties properties = new Properties();
        // The input id is sent as a string. A null id gives "null".
        properties.putValue("category", input.getInputId() + "");
        analytics.sendEvent("Takeaway Liked", properties);

        // The comment id must be non-null and is narrowed with intValue. Mode 1 marks this as a
        // like for CommentFavoriteConsumer.
        Api.createApiService().likeComment(comment.getId().intValue()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(CallbackDispatcher2.CALLBACK_9, new CommentFavoriteConsumer(comment, input, 1));
    }

    /**
     * Take action to unlike a takeaway, and then also synchronize unlike with backend.
     *
     * @param input   {@link Input} to which takeaway was associated
     * @param comment {@link Comment} representing takeaway
     */
    public static void unlikeTakeaway(Input input, Comment comment) {
        comment.setFavoritedByUser(false);
        input.updateDb();

        EventBus.getDefault().post(new TakeawayChangedEvent());

        Properties properties = new Properties();
        properties.putValue("category", input.getInputId() + "");
        analytics.sendEvent("Takeaway Unliked", properties);

        // Mode 0 marks an unlike. The first subscribe argument differs from the like path.
        Api.createApiService().unlikeComment(comment.getId().intValue()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(RequestResultCallback.SKIPPED_RESPONSE, new CommentFavoriteConsumer(comment, input, 0));
    }

}
