/*
 * Adapts a Kotlin Function1 to an RxJava 1 Action1 so it can be passed as an onNext or onError
 * subscriber. The mode fixed at construction selects in call how the emitted value is cast and
 * what reaches the callback: a Throwable for modes 0 to 3, an ArrayList for 4, a long id read from
 * a JsonObject for 5 and 6, and the Target inside a Retrofit Response for any other mode. The
 * upload callbacks in this package pass modes 1, 2 and 3 as error subscribers.
 */
package app.callbacks;

import com.google.gson.JsonObject;
import retrofit2.Response;
import rx.functions.Action1;

import com.telvodor.android.activities.UploadVideoActivity;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.network.TargetResponse;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Wraps a Function1 so it can be passed where an Action1 is expected. The mode decides how d casts
 * its argument, so it must match what the caller emits, or d throws ClassCastException.
 */
public final class CallbackAdapter<T> implements Action1<T> {
    /**
     * Typed raw, so call can pass whatever value its mode extracts, a Throwable, list, long or
     * Target, with no compile-time check.
     */
    public final Function1 callback;
    /**
     * Picks the branch in call; any value outside 0 to 6, negative ones included, falls to the
     * Response branch.
     */
    public final int mode;

    public CallbackAdapter(Function1 callback, int mode) {
        this.mode = mode;
        // Every branch stores the same callback, so the mode matters only in call.
        switch (mode) {
            case 1:
                this.callback = callback;
                return;
            case 2:
                this.callback = callback;
                return;
            case 3:
                this.callback = callback;
                return;
            case 4:
                this.callback = callback;
                return;
            case 5:
                this.callback = callback;
                return;
            case 6:
                this.callback = callback;
                return;
            case 7:
                this.callback = callback;
                return;
            default:
                this.callback = callback;
                return;
        }
    }

    @Override
    public final void call(Object obj) {
        switch (this.mode) {
            case 0:
                Function1 errorHandler = this.callback;
                Throwable error = (Throwable) obj;
                // checkNotNullParameter throws NullPointerException when the stored callback is
                // null, so a null callback fails at the first emission rather than at
                // construction.
                Intrinsics.checkNotNullParameter(errorHandler, "$tmp0");
                errorHandler.invoke(error);
                return;
            case 1:
                Function1 thumbnailErrorHandler = this.callback;
                Throwable thumbnailError = (Throwable) obj;
                Intrinsics.checkNotNullParameter(thumbnailErrorHandler, "$tmp0");
                thumbnailErrorHandler.invoke(thumbnailError);
                return;
            case 2:
                Function1 completeErrorHandler = this.callback;
                Throwable completeError = (Throwable) obj;
                Intrinsics.checkNotNullParameter(completeErrorHandler, "$tmp0");
                completeErrorHandler.invoke(completeError);
                return;
            case 3:
                Function1 submitErrorHandler = this.callback;
                Throwable submitError = (Throwable) obj;
                Intrinsics.checkNotNullParameter(submitErrorHandler, "$tmp0");
                submitErrorHandler.invoke(submitError);
                return;
            case 4:
                Function1 listCallback = this.callback;
                ArrayList list = (ArrayList) obj;
                Intrinsics.checkNotNullParameter(listCallback, "$cb");
                // Unlike the error branches, the emitted value is checked here too, so a null list
                // throws before the callback runs.
                Intrinsics.checkNotNullExpressionValue(list, "it");
                listCallback.invoke(list);
                return;
            case 5:
                Function1 pathwayCallback = this.callback;
                JsonObject pathwayJson = (JsonObject) obj;
                Intrinsics.checkNotNullParameter(pathwayCallback, "$onCreate");
                // Only the PathwayId member, read as a long, reaches the callback, not the whole
                // object.
                pathwayCallback.invoke(pathwayJson.get("PathwayId").getAsLong());
                return;
            case 6:
                Function1 targetIdCallback = this.callback;
                JsonObject targetJson = (JsonObject) obj;
                Intrinsics.checkNotNullParameter(targetIdCallback, "$onCreate");
                // Same as mode 5 but reads TargetId; when that member is absent, Gson's get
                // returns null and the call throws NullPointerException.
                targetIdCallback.invoke(targetJson.get("TargetId").getAsLong());
                return;
            default:
                Function1 successCallback = this.callback;
                Response response = (Response) obj;
                Intrinsics.checkNotNullParameter(successCallback, "$onSuccess");
                // Target stays null when the Response is null or body() is null, as Retrofit gives
                // for an unsuccessful reply; the callback is then skipped and nothing is
                // signalled.
                Target target = null;
                if (response != null) {
                    // The cast assumes the call was declared with a TargetResponse body; any other
                    // body type throws ClassCastException.
                    TargetResponse targetResponse = (TargetResponse) response.body();
                    if (targetResponse != null) {
                        target = targetResponse.getTarget();
                    }
                }
                if (target != null) {
                    successCallback.invoke(target);
                    return;
                }
                return;
        }
    }
}
