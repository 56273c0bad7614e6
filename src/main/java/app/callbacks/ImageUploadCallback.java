package app.callbacks;

import com.telvodor.android.model.network.ContentAccessToken;
import com.telvodor.android.model.network.ImageUploadResponse;
import com.telvodor.android.util.ContentAccessTokenException;

import app.feed2.CrashReporter;

import app.functional.Consumer;

import app.functions.Callback0;
import app.functions.Function1;

import app.network.ApiResponse;

import app.logging.Logger;

import java.io.IOException;

/**
 * The constructor's parameter order picks the kind. (success, error) is kind 0 for the access
 * token, and (error, success) is kind 1 for the upload result.
 */
public final class ImageUploadCallback implements Consumer {
    public final Callback0 errorCallback;
    public final int kind;
    public final Function1 successCallback;

    @Override
    public final void accept2(Object obj) {
        int i = this.kind;
        switch (i) {
            case 0: {
                Function1 success = this.successCallback;
                Callback0 error = this.errorCallback;
                ApiResponse r = (ApiResponse) obj;
                // Failure is an unsuccessful response or any status other than 200. The error
                // callback is optional, and the status code goes into the recorded exception.
                if (!r.isSuccessful() || r.httpResponse.statusCode != 200) {
                    if (error != null) {
                        error.invoke();
                    }
                    CrashReporter.recordException(new ContentAccessTokenException("Response code: " + r.httpResponse.statusCode), null, 2);
                    return;
                }
                BaseTelvodorActivity.Companion companion = BaseTelvodorActivity.INSTANCE;
                // The token is stored on the shared field before requestAccessToken runs again
                // with the same callbacks.
                BaseTelvodorActivity.accessToken = (ContentAccessToken) r.body;
                companion.requestAccessToken(success, error, true);
                return;
            }
            default: {
                Callback0 error = this.errorCallback;
                Function1 success = this.successCallback;
                ApiResponse r = (ApiResponse) obj;
                try {
                    // The callbacks may throw IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    ImageUploadResponse imageUploadResponse = (ImageUploadResponse) r.body;
                    // A missing body or URL goes to the error callback, and only a non-null URL
                    // reaches success. Both callbacks must be non-null for this kind.
                    String url = imageUploadResponse != null ? imageUploadResponse.getUrl() : null;
                    if (url != null) {
                        success.invoke(url);
                        return;
                    } else {
                        error.invoke();
                        return;
                    }
                } catch (IOException ex) {
                    Logger.INSTANCE.error(ex, "Error updating pathway picture url");
                    error.invoke();
                    return;
                }
            }
        }
    }

    public ImageUploadCallback(Function1 success, Callback0 error) {
        this.kind = 0;
        this.successCallback = success;
        this.errorCallback = error;
    }

    public ImageUploadCallback(Callback0 error, Function1 success) {
        this.kind = 1;
        this.errorCallback = error;
        this.successCallback = success;
    }
}
