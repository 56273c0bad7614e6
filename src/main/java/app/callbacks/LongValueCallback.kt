/*
 * Stores each received Long in the shared reference, then runs the callback.
 */
package app.callbacks

import kotlin.jvm.internal.Ref

class LongValueCallback(val selectedIdRef: Ref.ObjectRef<Long?>, val callback: () -> Unit) : (Long) -> Unit {
    override fun invoke(value: Long) {
        selectedIdRef.element = value
        callback.invoke()
    }
}
