/*
 * Acts for one target or pathway id, with kind picking the action. Kind 0 runs an optional
 * callback, then logs a failed pathway delete. Kind 1 logs a failed target update, then runs a
 * required callback. Any other kind starts a new fetch of the target, then runs the optional
 * callback.
 */
package app.feed2;

import timber.log.Timber;
import rx.functions.Action1;
import com.telvodor.android.Api;

import app.callbacks.ResponseCallback;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class TabClickListener<T> implements Action1<T> {
    public final long targetId;
    public final Function0<?> onError;
    public final int kind;

    /**
     * Sets kind to 0, the pathway-delete error handler.
     */
    public TabClickListener(Function0<?> onError, long targetId) {
        kind = 0;
        this.onError = onError;
        this.targetId = targetId;
    }

    public TabClickListener(long targetId, Function0<?> onError, int kind) {
        this.kind = kind;
        this.targetId = targetId;
        this.onError = onError;
    }

    @Override
    public final void call(T obj) {
        switch (this.kind) {
            case 0:
                Throwable throwable = (Throwable) obj;
                Function0<?> callback = this.onError;
                long pathwayId = this.targetId;
                // A null callback is simply skipped here. When present, it runs before the error
                // is logged.
                if (callback != null) {
                    callback.invoke();
                }
                Timber.e(throwable, Intrinsics.stringPlus("Error deleting pathway: ", Long.valueOf(pathwayId)));
                return;
            case 1:
                long updatedTargetId = this.targetId;
                Function0<?> errorCallback = this.onError;
                Throwable updateError = (Throwable) obj;
                // Kind 1 requires onError, and a null one throws here before anything is logged.
                Intrinsics.checkNotNullParameter(errorCallback, "$onError");
                Timber.e(updateError, Intrinsics.stringPlus("Error updating target with id: ", Long.valueOf(updatedTargetId)));
                errorCallback.invoke();
                return;
            default:
                long loadedTargetId = this.targetId;
                Function0<?> doneCallback = this.onError;
                // The fetch is only subscribed here, with its results delivered on the io
                // scheduler. The callback below runs as soon as subscribe returns, not from either
                // ResponseCallback.
                Api.createApiService().getTarget(loadedTargetId).observeOn(rx.schedulers.Schedulers.io()).subscribe(new ResponseCallback(null, 16), new ResponseCallback(null, 17));
                if (doneCallback != null) {
                    doneCallback.invoke();
                    return;
                }
                return;
        }
    }
}
