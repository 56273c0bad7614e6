/*
 * Acts as the entry screen. For logged-in users, a refresh pass shows the stored brand color and
 * logo, identifies the user, requests an access token and then routes the launch link; logged-out
 * users are sent to login instead. Routing reads a content URL from the intent, unwraps
 * telvodor-scheme links and records push-notification analytics. It then starts MainActivity or a
 * feature activity and posts sticky EventBus events that tell the next screen what to open.
 * launchInProgress stops a second launch until applyThemeAndRoute clears it, and each routing
 * branch finishes this activity.
 */
package com.telvodor.android.activities

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.RelativeLayout
import app.callbacks.BaseTelvodorActivity
import callbacks.BrandColorListener
import app.callbacks.ConnectionAwareActivity
import app.callbacks.RequestCallbacks
import app.callbacks.RequestResultCallback
import com.telvodor.android.Api
import com.telvodor.android.R
import com.telvodor.android.model.network.IdentifyRequest
import com.telvodor.android.model.network.PushNotificationAnalyticsItem
import com.telvodor.android.services.AnalyticsEvent
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.segment.analytics.Properties
import org.greenrobot.eventbus.EventBus
import app.feed2.AuthSession
import app.feed2.Tracker
import app.events.OpenContentEvent
import app.events.ShowBrowseEvent
import app.events.ShowDashboardEvent
import app.events.ShowIndexEvent
import app.events.ShowNotificationsEvent
import app.events.ShowQueueEvent
import app.events.ShowRecommendationsEvent
import rx.schedulers.Schedulers
import app.ui.decodeInputId
import app.ui.show

class LandingActivity : ConnectionAwareActivity() {

    /**
     * Set on the first logged-in refresh and cleared only in applyThemeAndRoute, so repeated
     * refresh calls during the logo or color step do not start routing twice.
     */
    var launchInProgress = false

    override fun scheduleTokenRefresh() {
        // Logged-out users still get an identify call, but no routing or theming happens here.
        if (AuthSession.isLoggedOut) {
            identifyIfNeeded()
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            if(launchInProgress) return else launchInProgress = true
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val defaultColor = ContextCompat.getColor(this, R.color.white)
            // Both prefs are read from the default shared preferences; if brandColor was never
            // stored it equals white and the color animation is skipped.
            val brandColor = preferences.getInt("brandColor", defaultColor)
            val logoUrl = preferences.getString("logo", null)
            // With no stored logo the landing layout is never inflated and routing starts right
            // after the token request.
            if (logoUrl.isNullOrBlank()) {
                identifyThen { applyThemeAndRoute(this) }
            } else {
                setContentView(R.layout.activity_landing)

                if (defaultColor != brandColor) {
                    val landingScreen = findViewById<RelativeLayout>(R.id.landing_screen)
                    // If the inflated layout lacks the landing view there is nothing to animate,
                    // so routing proceeds directly.
                    if (landingScreen == null) {
                        identifyThen { applyThemeAndRoute(this) }
                    } else {
                        val colorFrom = defaultColor
                        val colorTo = brandColor

                        val duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
                        // Animates from white to the brand color over the platform medium
                        // animation time; BrandColorListener receives the logo URL along with the
                        // view.
                        ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo).apply {
                            this.duration = duration
                            addUpdateListener(BrandColorListener(landingScreen, this@LandingActivity, brandColor, logoUrl))
                            start()
                        }
                    }
                } else {
                    loadOrgLogo(logoUrl)
                }
            }
            // Runs on every logged-in pass, including those stopped early by launchInProgress, but
            // not for logged-out users.
            super.scheduleTokenRefresh()
        }
    }

    private fun applyThemeAndRoute(activity: LandingActivity) {
        // Clearing the flag here lets a later refresh route again once this launch has been
        // handled.
        activity.launchInProgress = false
        activity.setTheme(R.style.Telvodor_AppTheme)
        activity.routeDeepLink()
    }

    fun routeDeepLink() {

        // An explicit contentUrl extra wins over the intent data; with neither, the string is
        // empty and the path check below sends the user to MainActivity.
        var contentUrl = intent?.getStringExtra("contentUrl") ?: intent?.data?.toString().orEmpty()
        var url = Uri.parse(contentUrl)
        // Links with the telvodor scheme carry the real url in the `destination` parameter
        if (url.scheme == "telvodor") {
            val u = url.getQueryParameter("destination")
            if (u != null) url = Uri.parse(u)
        }

        // Analytics are recorded only when both notificationType and analyticsItem extras are
        // present; each content field is added only if non-null.
        intent?.getStringExtra("notificationType")?.let { notificationType ->
            intent?.getStringExtra("analyticsItem")?.let { analyticsItemJson ->
                val pushNotificationItem = Gson().fromJson(analyticsItemJson, PushNotificationAnalyticsItem::class.java)

                val properties = Properties()
                properties.put("Location", "Push Notification")
                properties.put("NotificationType", notificationType)
                pushNotificationItem?.contentId?.let { id ->
                    properties.put("ContentId", id)
                }
                pushNotificationItem?.contentName?.let {  name ->
                    properties.put("ContentName", name)
                }
                pushNotificationItem?.contentType?.let {  type ->
                    properties.put("ContentType", type)
                }
                pushNotificationItem?.providerId?.let { id ->
                    properties.put("ProviderId", id)
                }
                pushNotificationItem?.providerName?.let { name ->
                    properties.put("ProviderName",name)
                }
                Tracker.track(AnalyticsEvent.PushNotificationClicked, properties)
            }
        }

        // An empty path returns early, so it calls finish itself instead of reaching the shared
        // finish below.
        // A web link's page after "#" (e.g. /dashboard#/queue) is matched below as part of the path.
        url.fragment?.let { url = url.buildUpon().fragment(null).path(url.path + "#" + it).build() }
        val path: String = url.path.orEmpty()
        if (path.isEmpty()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        // The first segment picks the branch: /articles?d=42 opens article 42, while
        // /dashboard#/queue has first segment "dashboard#" and falls to the substring checks
        // below.
        val segments = url.pathSegments

        when (segments.getOrNull(0)) {

            // pathway:
            "pathway" -> try {
                // A missing second segment still starts PathwaysActivity; decodeInputId decides
                // the extra's value.
                val encodedId = segments.getOrNull(1)

                // Decode pathway ID as needed
                val pathwayId: Long? = decodeInputId(encodedId)

                // Launch pathway activity
                startActivity(Intent(this, PathwaysActivity::class.java).apply {
                    putExtra("pathwayId", pathwayId)
                })
            } catch (ex: Exception) {
                startActivity(Intent(this, MainActivity::class.java)) // Fallback
            }

            // target:
            "plan" -> try {
                val id = segments.getOrNull(1)

                // Launch target activity
                startActivity(Intent(this, TargetsActivity::class.java).apply {
                    putExtra("targetId", id)
                })
            } catch (ex: Exception) {
                startActivity(Intent(this, MainActivity::class.java)) // Fallback
            }

            // group:
            "groups" -> {
                startActivity(Intent(this, MainActivity::class.java))
                try {
                    // A non-numeric id such as /groups/abc throws NumberFormatException, which is
                    // swallowed; MainActivity is already started, so it opens with no group.
                    val id = segments.getOrNull(1)?.toLong()
                    id?.let {
                        EventBus.getDefault().postSticky(OpenContentEvent(it, "group"))
                    }
                } catch (ex: Exception) {
                    // no-op
                }
            }

            "articles" -> openContent(url, "article")
            "videos" -> openContent(url, "video")
            "courses" -> openContent(url, "course")
            "books" -> openContent(url, "book")
            "events" -> openContent(url, "event")
            "assessments" -> openContent(url, "assessment")
            "episodes" -> openContent(url, "episode")

            else -> when {
                // Both slash forms are matched because the fragment is appended directly to the
                // path, with or without a trailing slash.
                path.contains("/learning#/browse") || path.contains("/learning/#/browse") -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    EventBus.getDefault().postSticky(ShowBrowseEvent())
                }

                path.contains("/index/1#/") || path.contains("/index/1/#/") -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    EventBus.getDefault().postSticky(ShowIndexEvent())
                }

                path.contains("/dashboard#/queue") || path.contains("/dashboard/#/queue") -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    EventBus.getDefault().postSticky(ShowDashboardEvent())
                    // Dashboard is posted before queue so both sticky events wait for
                    // MainActivity's subscribers.
                    EventBus.getDefault().postSticky(ShowQueueEvent())
                }

                path.contains("/dashboard#/recommendations") || path.contains("/dashboard/#/recommendations") -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    EventBus.getDefault().postSticky(ShowDashboardEvent())
                    EventBus.getDefault().postSticky(ShowRecommendationsEvent())
                }

                path.contains("/notifications") -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    EventBus.getDefault().postSticky(ShowNotificationsEvent())
                }

                else -> {
                    // Default landing if no path recognized
                    startActivity(Intent(this, MainActivity::class.java))
                }
            }
        }

        // Reached by every branch, including the caught pathway and plan failures.
        finish()
    }

    fun identifyIfNeeded() {
        // Identification is skipped when tracking is reduced; the response is ignored and errors
        // go to IDENTIFY_ERROR.
        if (!Tracker.isTrackingReduced()) {
            val api = Api.createApiService()
            api.identifyUser(IdentifyRequest())
                .subscribeOn(Schedulers.io())
                .subscribe(RequestCallbacks.ANALYTICS_RESPONSE_IGNORED, RequestResultCallback.IDENTIFY_ERROR)
        }
    }

    fun loadOrgLogo(logo: String?) {
        // Without the logo view, routing still starts, so a layout change cannot stall the launch.
        val orgLogo = findViewById<ImageView>(R.id.org_logo)
                ?: return identifyThen { applyThemeAndRoute(this) }

        // Picasso loads asynchronously; routing starts without waiting for the image.
        Picasso.get().load(logo).into(orgLogo, null)
        orgLogo.show()
        identifyThen { applyThemeAndRoute(this) }
    }

    companion object {
        const val UNSET_VALUE = 0
    }

    /**
     * The content id comes from the d query parameter, not the path; a missing or non-numeric d
     * opens MainActivity with no content event.
     */
    fun openContent(url: Uri, contentType: String) {
        startActivity(Intent(this, MainActivity::class.java))
        try {
            val id = url.getQueryParameter("d")?.toLong()
            id?.let {
                EventBus.getDefault().postSticky(OpenContentEvent(it, contentType))
            }
        } catch (ex: Exception) {
            // no-op
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent is replaced first because routeDeepLink reads the activity's current intent.
        setIntent(intent)
        routeDeepLink()
    }

    // Identifies the user, then runs the callback whether the access token request succeeds or fails
    fun identifyThen(callback: () -> Unit) {
        identifyIfNeeded()
        BaseTelvodorActivity.requestAccessToken(
            { callback() },
            { callback() },
            false
        )
    }
}
