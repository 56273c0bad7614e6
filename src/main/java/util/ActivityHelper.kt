package util

import android.app.Activity
import app.callbacks.BaseTelvodorActivity

/** Marks a resumed activity as the app's current, foreground one. */
object ActivityHelper {
    fun onActivityResumed(activity: Activity) {
        BaseTelvodorActivity.isForeground = true
        if (activity is BaseTelvodorActivity) {
            BaseTelvodorActivity.currentActivity = activity
        }
    }
}
