package app.feed2

import app.callbacks.CallbackDispatcher2
import app.callbacks.CallbackDispatcher3
import app.callbacks.RequestCallbacks
import app.callbacks.RequestResultCallback
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.model.network.ScreenRequest
import com.telvodor.android.model.network.TrackRequest
import com.telvodor.android.services.AnalyticsEvent
import com.segment.analytics.a_2
import jf.Schedulers
import x0.PreferencesProvider

// Sends screen views and analytics events unless tracking is reduced, and passes every event on to the listeners.
object Tracker {
    /**
     * Each listener receives the event name and the properties actually sent, with "Platform"
     * already set. Listeners run on the calling thread, after the request has been subscribed.
     */
    val listeners: MutableSet<(String, a_2) -> Unit> = mutableSetOf()

    /**
     * Read on every call, so a change to the "reduceTracking" preference applies to the next
     * event. When the preference is missing, tracking is on.
     */
    fun isTrackingReduced(): Boolean {
        return PreferencesProvider.getDefaultSharedPreferences(TelvodorApplication.context).getBoolean("reduceTracking", false)
    }

    fun trackScreen(name: String) {
        if (isTrackingReduced()) return
        // The subscription is not kept, so the request cannot be cancelled once sent.
        Api.createApiService().sendScreen(ScreenRequest(name)).subscribeOn(Schedulers.io()).subscribe(CallbackDispatcher2.screenResultHandler, CallbackDispatcher3.screenErrorHandler)
    }

    fun track(event: AnalyticsEvent, properties: a_2? = null) {
        sendEvent(event.label, properties)
    }

    fun trackLocation(event: AnalyticsEvent, location: String) {
        trackWithProperties(event, "Location" to location)
    }

    fun trackWithProperties(event: AnalyticsEvent, vararg properties: Pair<String, String>) {
        val properties = a_2().apply { properties.forEach { this[it.first] = it.second } }
        track(event, properties)
    }

    fun sendEvent(
        eventName: String,
        properties: a_2?
    ) {
        // This return comes before the listener loop, so with reduced tracking the listeners are
        // not called either.
        if (isTrackingReduced()) return

        // A properties object passed in is changed in place, not copied, so the caller's instance
        // gains the "Platform" entry.
        val finalProperties = properties ?: a_2()
        finalProperties["Platform"] = "mobile"

        Api.createApiService()
                .sendTrack(TrackRequest(eventName, finalProperties))
                .subscribeOn(Schedulers.io())
                .subscribe(RequestCallbacks.pushPreferenceAction, RequestResultCallback.TRACK_ERROR)

        listeners.forEach { it(eventName, finalProperties) }
    }
}
