/*
 * Adapts a no-argument lambda into a Job whose execute invokes it and returns -1.
 */
package app.task

class CallbackJob(@JvmField val callback: () -> Unit, tag: String, isPersistent: Boolean, taskName: String, isRepeatable: Boolean) :
    Job(taskName, isRepeatable) {
    override fun execute(): Long {
        callback.invoke()
        return -1L
    }
}
