/*
 * Callback that reloads the adapter's pathway by its id through the owning activity.
 */
package app.callbacks

class SectionDeleteTask(private val section: PathwayAdapter) : () -> Unit {
    override fun invoke() {
        section.activity.loadPathway(section.pathway.id)
    }
}
