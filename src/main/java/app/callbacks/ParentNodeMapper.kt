package app.callbacks

import com.telvodor.android.model.network.TargetSection

object ParentNodeMapper : Function1<TargetSection, Any?> {
    /**
     * Maps each section to its parentNode. The result may be null.
     */
    override fun invoke(section: TargetSection): Any? {
        return section.parentNode

    }
}
