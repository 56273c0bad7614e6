/*
 * Runs the given lambda once on an AsyncTask background thread, starting it from the constructor
 * and discarding any exception it throws.
 */
package app.ui

import android.annotation.SuppressLint
import android.os.AsyncTask

@SuppressLint("StaticFieldLeak")
class BackgroundInvoker(val action: () -> Unit) : AsyncTask<Void, Void, Any?>() {

    init {
        execute()
    }

    override fun doInBackground(vararg params: Void?): Any? {
        try {
            action.invoke()
        } catch (e: Exception) {
            // Failures of the background action are ignored.
        }
        return null
    }
}
