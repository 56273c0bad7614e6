/*
 * Base list adapter for one pathway: holders register themselves in holdersByInputId under the ids
 * of the inputs they show, and one Rx subscription is kept in disposable until disposeSubscription
 * cancels it.
 */
package app.callbacks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telvodor.android.model.Input
import io.reactivex.disposables.Disposable

abstract class AbstractPathwayAdapter(val pathwayId: Long) : RecyclerView.Adapter<AbstractPathwayAdapter.AbstractPathwayHolder>() {
    val holdersByInputId = HashMap<Long, AbstractPathwayHolder>()
    var disposable: Disposable? = null

    fun disposeSubscription() {
        disposable?.dispose()
    }

    abstract inner class AbstractPathwayHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun registerInput(input: Input) {
            // Inputs without an id are skipped, and a later holder replaces an earlier one for the
            // same id.
            holdersByInputId[input.inputId ?: return] = this
        }

        abstract val completedCount: Int
    }

}
