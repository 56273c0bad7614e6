/*
 * Implements ResultListener with empty callbacks, so results and error messages are discarded.
 */
package app.feed

import app.ui.ResultListener

class NoOpResultListener : ResultListener {
    override fun onSuccess() = Unit
    override fun onError(message: String) = Unit
}
