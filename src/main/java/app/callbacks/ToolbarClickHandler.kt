/*
 * Click handler for the upload-video screen. Mode 0 acts as back; any other mode focuses the video
 * title field and asks the input method to show the keyboard for it.
 */
package app.callbacks

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.telvodor.android.R
import com.telvodor.android.activities.UploadVideoActivity

class ToolbarClickHandler(private val activity: UploadVideoActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(mode) {
            0 -> {
                activity.onBackPressed()
            }
            else -> {
                // Focus comes before showSoftInput, which needs the target view focused to open
                // the keyboard.
                activity.findViewById<EditText>(R.id.video_title).requestFocus()
                val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(activity.findViewById<EditText>(R.id.video_title), 0)
            }
        }

    }
}
