package app.callbacks;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.telvodor.android.Api;
import com.telvodor.android.activities.UploadVideoActivity;
import com.telvodor.android.model.network.VideoUploadResponse;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Uploads a video thumbnail in {@link #call(Object)}.
 */
public final class VideoUploadTask<T> implements Action1<T> {
    /**
     * call casts these back to the constructor's types.
     */
    public final String key;
    public final Object source;
    public final String kind;
    public final long time;
    public final Object owner;

    public VideoUploadTask(String fileUri, UploadVideoActivity activity, Api.ApiService api, String contentType, long length) {
        this.key = fileUri;
        this.owner = activity;
        this.source = api;
        this.kind = contentType;
        this.time = length;
    }

    // Library code merged here by the decompiler stands in library-code/app/callbacks/VideoUploadTask.java.txt (block 1).
    @Override
    public void call(Object obj) {
        // Checked exceptions from file I/O are rethrown unchecked, because call cannot declare them.
        try {
            String fileUri = this.key;
            UploadVideoActivity activity = (UploadVideoActivity) this.owner;
            Api.ApiService api = (Api.ApiService) this.source;
            String contentType = this.kind;
            long length = this.time;
            VideoUploadResponse videoUploadResponse = (VideoUploadResponse) obj;
            Intrinsics.checkNotNullParameter(fileUri, "$fileUri");
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Intrinsics.checkNotNullParameter(contentType, "$contentType");
            String uploadId = videoUploadResponse == null ? null : videoUploadResponse.getUploadId();
            // Without an upload id nothing happens, and this includes a null response.
            if (uploadId != null) {
                String uploadUrl = videoUploadResponse.getUploadUrl();
                // API 29 and later take a File and a target size. Older versions take the path and
                // a kind constant. Either call can return null.
                Bitmap bitmap = null;
                try {
                    bitmap = Build.VERSION.SDK_INT >= 29 ? ThumbnailUtils.createVideoThumbnail(new File(fileUri), new Size(1024, 786), null) : ThumbnailUtils.createVideoThumbnail(fileUri, 2);
                } catch (IOException e) {
                    // The newer call throws, where the older one gives null, for a video that
                    // can't be opened or decoded.
                }
                // The thumbnail goes into the cache directory and is named after the upload id,
                // for example upload id abc gives abc.png.
                File file = new File(activity.getCacheDir(), Intrinsics.stringPlus(uploadId, ".png"));
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // A null thumbnail still leaves an empty file, and that file is uploaded anyway.
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
                fileOutputStream.close();
                String name = file.getName();
                MediaType mediaType = MediaType.parse("image/*");
                Intrinsics.checkNotNullParameter(file, "file");
                // On success, ThumbnailUploadCallback uploads the video itself. Errors go to the
                // activity's handler through CallbackAdapter mode 1.
                api.uploadInputPicture(MultipartBody.Part.createFormData("file", name, RequestBody.create(mediaType, file))).observeOn(Schedulers.io()).subscribe(new ThumbnailUploadCallback(uploadUrl, uploadId, contentType, fileUri, activity, api, length), new CallbackAdapter(activity.getErrorHandler(), 1));
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    // Library code merged here by the decompiler stands in library-code/app/callbacks/VideoUploadTask.java.txt (block 2).

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
