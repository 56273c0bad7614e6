/*
 * Runs when the thumbnail upload succeeds: it uploads the video file to Azure Blob Storage with
 * the id as blob name, then, if the current user has an organization id, reports the finished
 * upload with the title, description and thumbnail URL through completeVideoUpload. That report's
 * success goes to VideoSubmitCallback and its errors to the activity's error handler through
 * CallbackAdapter mode 2. The blob upload blocks the thread that delivers the thumbnail response.
 */
package app.callbacks;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

import android.widget.EditText;

import com.telvodor.android.Api;
import com.telvodor.android.TelvodorApplication;
import com.telvodor.android.R;
import com.telvodor.android.activities.UploadVideoActivity;
import com.telvodor.android.model.User;
import com.telvodor.android.model.network.ThumbnailUploadResponse;
import com.telvodor.android.model.network.VideoUploadCompletedRequest;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

public final class ThumbnailUploadCallback<T> implements Action1<T> {
    public final UploadVideoActivity activity;
    public final Api.ApiService api;
    /**
     * MIME type stored as the blob's content type property.
     */
    public final String contentType;
    public final String fileUri;
    /**
     * Passed unchanged to VideoSubmitCallback; the byte count sent to storage is measured from the
     * file instead.
     */
    public final long length;
    /**
     * Upload URL whose path contains /videoId; the container URL is derived by removing that
     * segment.
     */
    public final String uploadUrl;
    public final String videoId;

    public ThumbnailUploadCallback(String uploadUrl, String videoId, String contentType, String fileUri, UploadVideoActivity activity, Api.ApiService api, long length) {
        this.uploadUrl = uploadUrl;
        this.videoId = videoId;
        this.contentType = contentType;
        this.fileUri = fileUri;
        this.activity = activity;
        this.api = api;
        this.length = length;
    }

    @Override
    public final void call(Object obj) {
        // Checked I/O exceptions are rethrown unchecked, because call cannot declare them.
        try {
            String uploadUrl = this.uploadUrl;
            String videoId = this.videoId;
            String contentType = this.contentType;
            String fileUri = this.fileUri;
            UploadVideoActivity activity = this.activity;
            Api.ApiService api = this.api;
            long length = this.length;
            ThumbnailUploadResponse thumbnailUploadResponse = (ThumbnailUploadResponse) obj;
            Intrinsics.checkNotNullParameter(uploadUrl, "$url");
            Intrinsics.checkNotNullParameter(videoId, "$id");
            Intrinsics.checkNotNullParameter(contentType, "$contentType");
            Intrinsics.checkNotNullParameter(fileUri, "$fileUri");
            Intrinsics.checkNotNullParameter(activity, "this$0");
            // For a URL ending in /c/abc with id abc, the container URL ends in /c; replace
            // removes every occurrence of /abc, not just the last one.
            CloudBlobContainer storageUri = new CloudBlobContainer(URI.create(uploadUrl.replace(Intrinsics.stringPlus("/", videoId), "")));
            CloudBlockBlob upload = storageUri.getBlockBlobReference(videoId);
            upload.getProperties().setContentType(contentType);
            File file = new File(fileUri);
            // Measured from disk right before the upload, so the declared length matches the
            // stream being sent.
            long fileLength = file.length();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            try {
                upload.upload(bufferedInputStream, fileLength, null, null, null);
            } finally {
                // Closed in finally so the file handle is released even when the upload throws.
                bufferedInputStream.close();
            }
            Integer organizationId = null;
            User user = TelvodorApplication.getCurrentUser();
            if (user != null) {
                organizationId = user.getOrgId();
            }
            // With no current user or no organization id, the blob stays uploaded but no
            // completion request is sent and nothing reaches the error handler.
            if (organizationId != null) {
                int intValue = organizationId.intValue();
                // Title and description are read from the views now, after the blob upload, so
                // edits made while it ran are included.
                String title = ((EditText) activity.findViewById(R.id.video_title)).getText().toString();
                String description = ((EditText) activity.findViewById(R.id.video_description)).getText().toString();
                // The same title and description go to VideoSubmitCallback, so the later
                // uploadMedia request matches this completion request.
                api.completeVideoUpload(new VideoUploadCompletedRequest(intValue, videoId, title, description, thumbnailUploadResponse.getImageUrl(), true, true, "UserAuthoredVideo")).observeOn(Schedulers.io()).subscribe(new VideoSubmitCallback(intValue, title, description, length, api, activity), new CallbackAdapter(activity.getErrorHandler(), 2));
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown
        // unchanged, checked or not; the RuntimeException return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
