/*
 * Base activity that can restart the app at MainActivity as a fresh task, or post a
 * connection-problem dialog runnable built from two string resources to the UI thread while the
 * activity is alive.
 */
package app.callbacks

import android.content.Intent
import app.dispatch2.DispatchRunnable
import app.ui.InputValidator
import com.telvodor.android.R
import com.telvodor.android.activities.MainActivity

abstract class ConnectionAwareActivity : BaseTelvodorActivity() {
    var connectionHelper = InputValidator

    fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    fun showConnectionError() {
        // Skipped once the activity is finishing or destroyed, so no dialog is posted to a window
        // that is going away.
        if(!isFinishing && !isDestroyed) {
            val title = getString(R.string.connection_problems_dialog_header)
            val description = getString(R.string.connection_problems_string)
            this.runOnUiThread(DispatchRunnable(this, title, description))
        }

    }
}
