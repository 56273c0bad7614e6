/*
 * A ResultListener whose success and error callbacks both do nothing.
 */
package app.feed

import app.ui.ResultListener

class IgnoringResultListener : ResultListener {
    override fun onSuccess() = Unit
    override fun onError(message: String) = Unit
}
