/*
 * Callback for start and completion; failure reports completion as unsuccessful.
 */
package app.ui

interface StateListener {
    fun onStart()
    fun onComplete(success: Boolean)
    fun onFailure() = onComplete(false)
}
