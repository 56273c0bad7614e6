package app.callbacks;

import com.telvodor.android.activities.UploadVideoActivity;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.network.TargetResponse;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Wraps a Function1 so it can be passed where a ye.b_2 is expected. The mode decides how d casts
 * its argument, so it must match what the caller emits, or d throws ClassCastException.
 */
public final class CallbackAdapter implements ye.b_2 {
    public final Function1 callback;
    public final int mode;

    public CallbackAdapter(Function1 callback, int mode) {
        this.mode = mode;
        // Every branch stores the same callback, so the mode matters only in d.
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
    public final void d(Object obj) {
        switch (this.mode) {
            // Modes 0 to 3 forward a Throwable unchanged. The upload flow uses 1 for the thumbnail
            // step, 2 for completing the upload and 3 for the final submit.
            case 0:
                Function1 errorHandler = this.callback;
                Throwable error = (Throwable) obj;
                int defaultCode = UploadVideoActivity.DEFAULT_CODE;
                Intrinsics.e(errorHandler, "$tmp0");
                errorHandler.invoke(error);
                return;
            case 1:
                Function1 thumbnailErrorHandler = this.callback;
                Throwable thumbnailError = (Throwable) obj;
                int thumbnailCode = UploadVideoActivity.DEFAULT_CODE;
                Intrinsics.e(thumbnailErrorHandler, "$tmp0");
                thumbnailErrorHandler.invoke(thumbnailError);
                return;
            case 2:
                Function1 completeErrorHandler = this.callback;
                Throwable completeError = (Throwable) obj;
                int completeCode = UploadVideoActivity.DEFAULT_CODE;
                Intrinsics.e(completeErrorHandler, "$tmp0");
                completeErrorHandler.invoke(completeError);
                return;
            case 3:
                Function1 submitErrorHandler = this.callback;
                Throwable submitError = (Throwable) obj;
                int submitCode = UploadVideoActivity.DEFAULT_CODE;
                Intrinsics.e(submitErrorHandler, "$tmp0");
                submitErrorHandler.invoke(submitError);
                return;
            case 4:
                Function1 listCallback = this.callback;
                ArrayList list = (ArrayList) obj;
                Intrinsics.e(listCallback, "$cb");
                Intrinsics.d(list, "it");
                listCallback.invoke(list);
                return;
            case 5:
                Function1 pathwayCallback = this.callback;
                com.google.gson.k_2 pathwayJson = (com.google.gson.k_2) obj;
                Intrinsics.e(pathwayCallback, "$onCreate");
                // Only the PathwayId member, converted by k, reaches the callback, not the whole
                // object.
                pathwayCallback.invoke(pathwayJson.A("PathwayId").k());
                return;
            case 6:
                Function1 targetIdCallback = this.callback;
                com.google.gson.k_2 targetJson = (com.google.gson.k_2) obj;
                Intrinsics.e(targetIdCallback, "$onCreate");
                // Same as mode 5, but the TargetId member is passed.
                targetIdCallback.invoke(targetJson.A("TargetId").k());
                return;
            // Every mode above 6 lands here. A null response, null body or null target is dropped
            // without calling the callback, so the caller gets no signal in that case.
            default:
                Function1 successCallback = this.callback;
                ge.p_2 response = (ge.p_2) obj;
                Intrinsics.e(successCallback, "$onSuccess");
                Target target = null;
                if (response != null) {
                    TargetResponse targetResponse = (TargetResponse) response.b;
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
