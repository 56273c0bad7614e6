/*
 * Wraps a Future as a coroutine block that passes its result to a callback.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.Future

fun Future<Any?>.onComplete(callback: (Any?) -> Unit): suspend CoroutineScope.() -> Unit = {
    callback(get())
}
