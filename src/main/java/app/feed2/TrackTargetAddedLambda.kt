/*
 * Adds the target id to the given properties and sends a "Target Item Added" event when invoked.
 */
package app.feed2

import com.segment.analytics.Properties

class TrackTargetAddedLambda(private val analytics: Properties, private val targetId: Long) :
    () -> Unit {
    override fun invoke() {
        analytics.put("TargetId", targetId)
        Tracker.sendEvent("Target Item Added", analytics)
    }
}
