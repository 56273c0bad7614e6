/*
 * Callback reporting success, or failure with a message.
 */
package app.ui

interface ResultListener {
    fun onSuccess()
    fun onError(message: String)
}
