/*
 * Opens UploadVideoActivity for a picked video when its row is clicked, and passes along the file
 * URI, the content type and the duration in seconds captured at construction.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telvodor.android.activities.UploadVideoActivity;

public final class VideoUploadClickListener implements View.OnClickListener {
    public final Context context;
    public final String fileUri;
    public final String contentType;
    public final long durationSeconds;
    public final AddContentBottomSheet.VideoViewHolder host;

    public VideoUploadClickListener(Context context0, String fileUri0, String contentType0, long duration, AddContentBottomSheet.VideoViewHolder owner) {
        super();
        this.context = context0;
        this.fileUri = fileUri0;
        this.contentType = contentType0;
        this.durationSeconds = duration;
        this.host = owner;
    }

    @Override
    public void onClick(View view) {

        Context context = this.context;
        String fileUri = this.fileUri;
        String contentType = this.contentType;
        long durationSeconds = this.durationSeconds;
        AddContentBottomSheet.VideoViewHolder owner = this.host;
        // The intent is built from the captured context, not from the clicked view's context.
        Intent intent = new Intent(context, UploadVideoActivity.class);
        intent.putExtra("fileUri", fileUri);
        intent.putExtra("contentType", contentType);
        // durationSeconds is put as a long extra, so the receiver has to read it with
        // getLongExtra.
        intent.putExtra("durationSeconds", durationSeconds);
        // Starting the activity through the holder's fragment with request code 22 sends the
        // result to that fragment's onActivityResult.
        owner.getFragment().startActivityForResult(intent, 22);
    }
}
