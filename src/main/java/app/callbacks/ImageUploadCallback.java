/*
 * Handles Retrofit responses for two flows, and the constructor used decides which one. Kind 0
 * checks a content-access-token response, stores the token, and calls requestAccessToken on the
 * companion with the same callbacks. Kind 1 takes the URL from an image-upload response and passes
 * it to the success callback. Both kinds read kind, successCallback and errorCallback in call, so
 * the constructor fixes which cast and which branch run.
 */
package app.callbacks;

import rx.functions.Action1;
import timber.log.Timber;
import retrofit2.Response;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.telvodor.android.model.network.ContentAccessToken;
import com.telvodor.android.model.network.ImageUploadResponse;
import com.telvodor.android.util.ContentAccessTokenException;

import app.feed2.CrashReporter;





import java.io.IOException;

public final class ImageUploadCallback<T> implements Action1<T> {
    public final Function0 errorCallback;
    /**
     * Set to 0 or 1 by the constructors; any value other than 0 runs the upload branch.
     */
    public final int kind;
    public final Function1 successCallback;

    @Override
    public final void call(Object obj) {
        int i = this.kind;
        switch (i) {
            case 0: {
                Function1 success = this.successCallback;
                Function0 error = this.errorCallback;
                Response r = (Response) obj;
                // Any code other than 200 counts as failure, even another 2xx such as 204. The
                // error callback is optional in this branch, but the exception is always recorded.
                if (!r.isSuccessful() || r.code() != 200) {
                    if (error != null) {
                        error.invoke();
                    }
                    CrashReporter.recordException(new ContentAccessTokenException("Response code: " + r.code()), "exception");
                    return;
                }
                BaseTelvodorActivity.Companion companion = BaseTelvodorActivity.Companion;
                companion.setAccessToken((ContentAccessToken) r.body());
                companion.requestAccessToken(success, error, true);
                return;
            }
            default: {
                Function0 error = this.errorCallback;
                Function1 success = this.successCallback;
                Response r = (Response) obj;
                try {
                    // The callbacks may throw IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    ImageUploadResponse imageUploadResponse = (ImageUploadResponse) r.body();
                    // A null body and a body without a URL both lead to the error callback.
                    // Neither callback is null-checked here, so both must be set for kind 1.
                    String url = imageUploadResponse != null ? imageUploadResponse.getUrl() : null;
                    if (url != null) {
                        success.invoke(url);
                        return;
                    } else {
                        error.invoke();
                        return;
                    }
                } catch (IOException ex) {
                    Timber.e(ex, "Error updating pathway picture url");
                    error.invoke();
                    return;
                }
            }
        }
    }

    /**
     * Argument order picks the kind: success first builds the token flow (kind 0).
     */
    public ImageUploadCallback(Function1 success, Function0 error) {
        this.kind = 0;
        this.successCallback = success;
        this.errorCallback = error;
    }

    /**
     * Error first builds the upload flow (kind 1).
     */
    public ImageUploadCallback(Function0 error, Function1 success) {
        this.kind = 1;
        this.errorCallback = error;
        this.successCallback = success;
    }
}
