package app.callbacks

import com.telvodor.android.model.network.TargetSection

object ParentNodeMapper : Function1<TargetSection, CharSequence> {
    /**
     * Maps each section to its parent node.
     */
    override fun invoke(section: TargetSection): CharSequence {
        return section.parentNode

    }
}
