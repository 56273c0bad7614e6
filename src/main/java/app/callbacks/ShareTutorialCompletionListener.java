/*
 * Closes the share tutorial screen by finishing its activity as soon as the media player reports
 * that playback is complete.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.telvodor.android.activities.ShareTutorialActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShareTutorialCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ShareTutorialActivity activity;

    public ShareTutorialCompletionListener(ShareTutorialActivity shareTutorialActivity) {
        this.activity = shareTutorialActivity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        ShareTutorialActivity shareTutorialActivity = this.activity;
        Intrinsics.checkNotNullParameter(shareTutorialActivity, "this$0");
        shareTutorialActivity.finish();
    }
}
