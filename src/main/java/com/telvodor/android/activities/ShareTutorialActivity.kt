/*
 * Plays the share tutorial video from the app's own raw resources. Failing to set the video URI is
 * logged and finishes the screen. Prepare and completion handling go to VideoPreparedListener and
 * ShareTutorialCompletionListener. The playback position is saved under "Position" across
 * recreation and restored into both the view and savedPosition.
 */
package com.telvodor.android.activities

import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import com.telvodor.android.R
import app.callbacks.BaseTelvodorActivity
import app.callbacks.ShareTutorialCompletionListener
import app.callbacks.VideoPreparedListener
import timber.log.Timber

class ShareTutorialActivity : BaseTelvodorActivity() {

    /**
     * Holds the restored playback position and stays 0 on a fresh start.
     */
    var savedPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_tutorial)

        try {
            // the path segment is the raw resource id of the tutorial video
            findViewById<VideoView>(R.id.video).setVideoURI(Uri.parse("android.resource://" + packageName + "/2131820544"))
        } catch (e: Exception) {
            Timber.e(e, "Error loading video")
            // The lines after this still run and attach the listeners even when loading failed.
            finish()
        }

        findViewById<VideoView>(R.id.video).requestFocus()
        findViewById<VideoView>(R.id.video).setOnPreparedListener(VideoPreparedListener(this))
        findViewById<VideoView>(R.id.video).setOnCompletionListener(ShareTutorialCompletionListener(this))
    }

    /**
     * Runs after onCreate, so the video view already exists when it seeks.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val position = savedInstanceState.getInt("Position")
        findViewById<VideoView>(R.id.video).seekTo(position)
        savedPosition = position
    }

    /**
     * Saves the position before pausing, so the stored value is where playback actually stood.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putInt("Position", findViewById<VideoView>(R.id.video).currentPosition)
        findViewById<VideoView>(R.id.video).pause()
    }
}
