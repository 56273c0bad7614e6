/*
 * Starts a video upload from UploadVideoActivity when clicked. It first locks the screen: not
 * ready, back and done hidden, progress shown, and text fields not focusable. It then asks the API
 * for an upload and hands the file's URI, content type and length to VideoUploadTask, which
 * receives the response. Errors go to the activity's error handler through CallbackAdapter kind 0.
 */
package app.callbacks;

import rx.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telvodor.android.Api;
import com.telvodor.android.R;
import com.telvodor.android.activities.UploadVideoActivity;
import com.telvodor.android.model.network.VideoUploadRequest;

import app.ui.ExtensionsKt;

public final class UploadVideoClickListener implements View.OnClickListener {
    /**
     * Captured at construction. Each click checks the object fields for null, while fileLength, a
     * primitive, is used as is.
     */
    public final UploadVideoActivity activity;
    public final String fileUri;
    public final String contentType;
    public final long fileLength;

    public UploadVideoClickListener(UploadVideoActivity outerClass, String fileUri, String contentType, long fileLength) {
        this.activity = outerClass;
        this.fileUri = fileUri;
        this.contentType = contentType;
        this.fileLength = fileLength;
    }

    @Override
    public final void onClick(View view) {
        UploadVideoActivity activity = this.activity;
        String fileUri = this.fileUri;
        String contentType = this.contentType;
        long fileLength = this.fileLength;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(fileUri, "$fileUri");
        Intrinsics.checkNotNullParameter(contentType, "$contentType");

        activity.setReady(false);

        ExtensionsKt.hide((ImageView) activity.findViewById(R.id.toolbar_back));
        ExtensionsKt.hide((ImageView) activity.findViewById(R.id.toolbar_done));
        ExtensionsKt.show((ProgressBar) activity.findViewById(R.id.toolbar_progress));

        ((EditText) activity.findViewById(R.id.video_title)).setFocusable(false);
        ((EditText) activity.findViewById(R.id.video_description)).setFocusable(false);

        Api.ApiService apiService = Api.createApiService();
        // The upload is requested with a fixed name and type that do not depend on fileUri. The
        // real file details reach VideoUploadTask instead.
        apiService.requestVideoUpload(new VideoUploadRequest("AndroidUGV.mp4", "UserAuthoredVideo"))
                .observeOn(Schedulers.io())
                .subscribe(new VideoUploadTask(fileUri, activity, apiService, contentType, fileLength), new CallbackAdapter(activity.getErrorHandler(), 0));
    }
}
