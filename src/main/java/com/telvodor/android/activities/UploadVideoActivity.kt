/*
 * Shows a thumbnail of a video and collects details before upload. The file path, content type and
 * duration arrive as intent extras, and the done button passes them to UploadVideoClickListener.
 * isReady controls back navigation, and errorHandler sets it back to true after a failure.
 */
package com.telvodor.android.activities

import android.media.ThumbnailUtils
import android.os.Bundle
import android.provider.MediaStore
import android.util.Size
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.callbacks.BaseTelvodorActivity
import app.callbacks.ToolbarClickHandler
import app.callbacks.UploadVideoClickListener
import app.dispatch.DispatchRunnable
import com.telvodor.android.R
import timber.log.Timber
import java.io.File
import java.io.IOException

class UploadVideoActivity : BaseTelvodorActivity() {

	/**
	 * While false, back presses are ignored.
	 */
	var isReady = true

	override fun onBackPressed() {
		if (isReady) super.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_upload_video)

		findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.add_details)

		// If the path or content type is missing, the screen is left with only the toolbar title
		// set and no click listeners.
		val videoFileUri = intent?.extras?.getString("fileUri") ?: return
		val contentType = intent?.extras?.getString("contentType") ?: return
		// getLong already returns 0 for a missing key, so this fallback applies only when extras
		// itself is null.
		val durationSeconds = intent?.extras?.getLong("durationSeconds") ?: 0L

		findViewById<ImageView>(R.id.thumbnail_image)
			.setImageBitmap(
				if (android.os.Build.VERSION.SDK_INT >=
					android.os.Build.VERSION_CODES.Q
				) {
					// A video that can't be opened or decoded shows no thumbnail, as the older call gives null.
					try {
						// The string is opened as a plain file path and a 384x384 thumbnail is
						// requested.
						ThumbnailUtils.createVideoThumbnail(
							File(videoFileUri),
							Size(384, 384),
							null
						)
					} catch (e: IOException) {
						null
					}
				} else {
					ThumbnailUtils.createVideoThumbnail(videoFileUri, MediaStore.Video.Thumbnails.MINI_KIND)
				}
			)

		findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(ToolbarClickHandler(this, 0))
		findViewById<ImageView>(R.id.toolbar_done).setOnClickListener(
			UploadVideoClickListener(
				this,
				videoFileUri,
				contentType,
				durationSeconds
			)
		)
		findViewById<CardView>(R.id.title_card).setOnClickListener(ToolbarClickHandler(this, 1))
	}

	// Re-enables back navigation after a failed upload and logs the error
	val errorHandler: (Throwable) -> Unit = { t: Throwable ->
		isReady = true
		runOnUiThread(DispatchRunnable(this))
		Timber.d(t)
	}
}
