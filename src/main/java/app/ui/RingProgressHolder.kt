package app.ui

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.telvodor.android.R
// Library code merged here by the decompiler stands in library-code/app/ui/RingProgressHolder.kt.txt (block 1).

/**
 * Adds progress rings to a RelativeLayout (thick or thin ones).
 */
open class RingProgressHolder {
    val container: Any
    var context: Any?
    var thick: Boolean
    // Library code merged here by the decompiler stands in library-code/app/ui/RingProgressHolder.kt.txt (block 2).

    constructor(parentLayout: RelativeLayout, context: Context, thick: Boolean) {
        container = parentLayout
        this.context = context
        this.thick = thick
    }
    // Library code merged here by the decompiler stands in library-code/app/ui/RingProgressHolder.kt.txt (block 3).

    /**
     * Each call adds one more ring centred in the parent, and earlier rings stay in place.
     */
    fun addRingView(color: Int, rotation: Int, progress: Int) {
        val inflater = LayoutInflater.from(context as Context?)
        val ringView: ProgressBar
        if (thick) {
            ringView = inflater.inflate(R.layout.border_ring_thick, container as RelativeLayout, false) as ProgressBar
        } else {
            ringView = inflater.inflate(R.layout.border_ring, container as RelativeLayout, false) as ProgressBar
        }
        ringView.rotation = rotation.toFloat()
        ringView.progress = progress
        ringView.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        val params = ringView.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        ringView.layoutParams = params
        (container as RelativeLayout).addView(ringView)
    }
    // Library code merged here by the decompiler stands in library-code/app/ui/RingProgressHolder.kt.txt (block 4).
}
