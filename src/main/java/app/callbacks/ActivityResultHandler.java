/*
 * Packs two unrelated RxJava callbacks into one Action1, and the constructor used fixes kind. Kind
 * 0 takes a response for a RecommendMessageActivity, returns a result to the caller and closes
 * that screen. Kind 1 takes an error from loading a user's follow list or followers, logs it and
 * tells a StateListener. subject and flag hold different things per kind, so call casts them back
 * by kind.
 */
package app.callbacks;

import okhttp3.ResponseBody;
import rx.functions.Action1;

import timber.log.Timber;

import android.content.Intent;

import com.telvodor.android.activities.RecommendMessageActivity;

import app.ui.StateListener;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityResultHandler<T> implements Action1<T> {
    public final int kind;
    public final Object subject;
    public final boolean flag;

    @Override
    public final void call(Object obj) {
        // Any kind other than 0 takes the error path, where obj must be a Throwable or the cast
        // throws.
        switch (kind) {
            case 0:
                RecommendMessageActivity activity = (RecommendMessageActivity) subject;
                boolean required = flag;
                ResponseBody res = (ResponseBody) obj;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intent intent = activity.getIntent();
                intent.putExtra("RequiredLearning", required);
                // -1 is Activity.RESULT_OK, and the caller gets back the launch intent with the
                // RequiredLearning extra added.
                activity.setResult(-1, intent);
                activity.finish();
                return;
            default:
                boolean isFollowList = flag;
                StateListener listener = (StateListener) subject;
                Throwable t = (Throwable) obj;
                Intrinsics.checkNotNullParameter(listener, "$pagingListener");

                // Example: flag true logs "Error requesting follow list for user".
                String context = isFollowList ? "follow list" : "followers";
                Timber.e(t, "Error requesting " + context + " for user");
                listener.onFailure();
                return;
        }
    }

    public ActivityResultHandler(RecommendMessageActivity activity, boolean required) {
        this.kind = 0;
        this.subject = activity;
        this.flag = required;
    }

    public ActivityResultHandler(boolean isFollowList, StateListener listener) {
        this.kind = 1;
        this.flag = isFollowList;
        this.subject = listener;
    }
}
