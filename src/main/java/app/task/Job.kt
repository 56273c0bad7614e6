/*
 * Base for named tasks; subclasses implement execute, and toString returns the name.
 */
package app.task

abstract class Job(
    @JvmField val name: String,
    @JvmField val repeatable: Boolean
) {
    @JvmField
    var handler: JobHandler? = null

    @JvmField
    var lastRunMillis: Long = -1L

    abstract fun execute(): Long

    override fun toString() = name
}
