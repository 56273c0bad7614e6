package errors

import timber.log.Timber

/** Runs when a takeaway request (reply, edit) fails: the failure is logged. */
object ErrorHandler : Runnable {
    override fun run() {
        Timber.w("A takeaway request failed")
    }
}
