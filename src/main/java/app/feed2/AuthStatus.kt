/*
 * Holds one process-wide mutable integer, exposed to Java as a static field, starting at 0.
 */
package app.feed2

internal object AuthStatus {
    @JvmField
    var current: Int = 0
}
