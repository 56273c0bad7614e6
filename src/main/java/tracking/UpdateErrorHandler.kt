package tracking

import rx.functions.Action1
import timber.log.Timber

/**
 * Error handler of a plan update (kind 1): logs the failure and runs [onError].
 */
class UpdateErrorHandler(private val targetId: Long, private val onError: () -> Unit, private val kind: Int) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Timber.e(throwable, "Error updating target: $targetId")
        onError()
    }
}
