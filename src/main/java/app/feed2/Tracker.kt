/*
 * Every send first rereads the reduceTracking preference. All event overloads end in sendEvent,
 * which adds Platform, posts the event on the IO scheduler and then calls the listeners on the
 * caller's thread; screen views go straight to the API and reach no listener. While tracking is
 * reduced nothing is posted and no listener is called.
 */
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
import androidx.preference.PreferenceManager
import com.segment.analytics.Properties
import rx.schedulers.Schedulers

// Sends screen views and analytics events unless tracking is reduced, and passes every event on to the listeners.
object Tracker {
    /**
     * mutableSetOf keeps insertion order, so listeners run in the order added, and the same
     * function object is held only once.
     */
    val listeners: MutableSet<(String, Properties) -> Unit> = mutableSetOf()

    fun isTrackingReduced(): Boolean {
        // A missing key counts as not reduced, and a null context throws at !!.
        return PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.context!!).getBoolean("reduceTracking", false)
    }

    fun trackScreen(name: String) {
        if (isTrackingReduced()) return
        Api.createApiService().sendScreen(ScreenRequest(name)).subscribeOn(Schedulers.io()).subscribe(CallbackDispatcher2.CALLBACK_19, CallbackDispatcher3.screenErrorHandler)
    }

    fun track(event: AnalyticsEvent, properties: Properties? = null) {
        sendEvent(event.label, properties)
    }

    fun trackLocation(event: AnalyticsEvent, location: String) {
        trackWithProperties(event, "Location" to location)
    }

    /**
     * Java callers see this overload as trackPairs.
     */
    @JvmName("trackPairs")
    fun track(event: AnalyticsEvent, vararg properties: Pair<String, Any>) = trackWithProperties(event, *properties)

    fun trackWithProperties(event: AnalyticsEvent, vararg properties: Pair<String, Any>) {
        // Pairs are copied in order, so a repeated key keeps its last value.
        val properties = Properties().apply { properties.forEach { this[it.first] = it.second } }
        track(event, properties)
    }

    fun sendEvent(
        eventName: String,
        properties: Properties?
    ) {
        if (isTrackingReduced()) return

        // A caller's own Properties is changed in place: Platform is added to it or overwritten.
        val finalProperties = properties ?: Properties()
        finalProperties["Platform"] = "mobile"

        Api.createApiService()
                .trackEvent(TrackRequest(eventName, finalProperties))
                .subscribeOn(Schedulers.io())
                .subscribe(RequestCallbacks.TRACKING_RESPONSE_IGNORED, RequestResultCallback.TRACK_ERROR)

        // subscribe returns once the request is scheduled, so listeners run before the request
        // finishes, whatever its outcome.
        listeners.forEach { it(eventName, finalProperties) }
    }
}
