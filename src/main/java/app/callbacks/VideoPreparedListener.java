/*
 * Positions the tutorial video when the media player is ready. It seeks to the activity's saved
 * position, then starts playback only if that position is 0; otherwise the video stays paused
 * there.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.telvodor.android.R;
import com.telvodor.android.activities.ShareTutorialActivity;

import kotlin.jvm.internal.Intrinsics;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ShareTutorialActivity activity;

    public VideoPreparedListener(ShareTutorialActivity shareTutorialActivity) {
        this.activity = shareTutorialActivity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        ShareTutorialActivity shareTutorialActivity = this.activity;
        Intrinsics.checkNotNullParameter(shareTutorialActivity, "this$0");
        ((VideoView) shareTutorialActivity.findViewById(R.id.video)).seekTo(shareTutorialActivity.getSavedPosition());
        // Example: with a saved position of 0 playback starts from the beginning; with 5000 the
        // video shows that point paused and waits for the user to resume.
        if (shareTutorialActivity.getSavedPosition() == 0) {
            ((VideoView) shareTutorialActivity.findViewById(R.id.video)).start();
        } else {
            ((VideoView) shareTutorialActivity.findViewById(R.id.video)).pause();
        }
    }
}
