package app.feed2

import app.ui.whenComplete
import com.launchdarkly.sdk.LDUser
import com.launchdarkly.sdk.android.LDClient

object FeatureFlags {

    /**
     * identifyUser checks initialized, not this field, so both must be set before it is called.
     */
    lateinit var ldClient: LDClient
    var initialized = false

    val allowManageSkills by FeatureFlagReader(default = false, key = "android-manage-skills-051921")
    val allowPeerRatings by FeatureFlagReader(default = false, key = "peer-ratings-phase-1")
    val allowPushPreferences by FeatureFlagReader(default = true, key = "android-configurable-push-notifications-screen")
    val allowQualtricsSurvey by FeatureFlagReader(default = false, key = "android-qualtrics-sdk")
    val allowRum by FeatureFlagReader(false, key = "android-datadog-rum-012522")
    val allowSelfRating by FeatureFlagReader(default = false, key = "android-complete-self-rating-051921")
    val disableProfileImageCaching by FeatureFlagReader(default = true, key = "android-disable-profile-image-caching")

    @JvmStatic
    fun identifyUser() {
        // This throws instead of skipping, so callers must not identify before setup completes.
        if (!initialized) {
            throw IllegalStateException("FeatureFlagService is not initialized")
        }
        val user = buildUser()
        val ldUser: LDUser = user

        // Consent is refreshed only once identify has completed, not when the request is sent.
        val onComplete: (Void?) -> Unit = {
            CrashReporter.updateConsent()}

        val future = ldClient.identify(ldUser)
        future.whenComplete(onComplete)
    }

    fun buildUser(): LDUser {
        val userKey = UserRepository.currentUser?.userProfileKey

        // With no current user, an LDUser is built from an empty key.
        if(userKey == null) {
            val builder = LDUser.Builder("")
            builder.a(true)
            return LDUser(builder)
        }

        // A user without an orgId is sent with org 0.
        val orgId = UserRepository.currentUser?.orgId ?: 0
        val builder = LDUser.Builder("$userKey")
                .b("UserKey", userKey)
                .c("Org", orgId)
        return LDUser(builder)
    }
}
