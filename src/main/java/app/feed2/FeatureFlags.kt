/*
 * Exposes boolean feature flags as properties delegated to FeatureFlagReader, each given a boolean
 * and a flag key, and identifies the current user to the LDClient. Nothing in this object assigns
 * ldClient or sets initialized, so both must be set before identifyUser runs. Once identification
 * completes, crash reporting consent is refreshed from a newly started thread.
 */
package app.feed2

import com.launchdarkly.sdk.LDUser
import com.launchdarkly.sdk.android.LDClient
import kotlin.concurrent.thread

object FeatureFlags {

    lateinit var ldClient: LDClient
    var initialized = false

    val allowManageSkills by FeatureFlagReader(false, "android-manage-skills-051921")
    val allowPeerRatings by FeatureFlagReader(false, "peer-ratings-phase-1")
    @JvmStatic
    val allowPushPreferences by FeatureFlagReader(true, "android-configurable-push-notifications-screen")
    val allowQualtricsSurvey by FeatureFlagReader(false, "android-qualtrics-sdk")
    val allowRum by FeatureFlagReader(false, "android-datadog-rum-012522")
    val allowSelfRating by FeatureFlagReader(false, "android-complete-self-rating-051921")
    val disableProfileImageCaching by FeatureFlagReader(true, "android-disable-profile-image-caching")

    @JvmStatic
    fun identifyUser() {
        if (!initialized) {
            throw IllegalStateException("FeatureFlagService is not initialized")
        }
        val user = buildUser()
        val ldUser: LDUser = user

        val onComplete: (Void?) -> Unit = {
            CrashReporter.updateConsent()}

        val future = ldClient.identify(ldUser)
        // identify returns a future and get() blocks, so the wait happens on a new thread and
        // updateConsent runs there only after get() returns. If get() throws, updateConsent is
        // skipped and the exception ends that thread.
        thread { future.get(); onComplete(null) }
    }

    fun buildUser(): LDUser {
        val userKey = UserRepository.getCurrentUser()?.UserProfileKey

        // Covers both a missing current user and a user with no UserProfileKey: the user is built
        // with an empty key and marked anonymous.
        if(userKey == null) {
            val builder = LDUser.Builder("")
            builder.anonymous(true)
            return builder.build()
        }

        // OrgId falls back to 0 when this second lookup finds no user or the user has no OrgId.
        val orgId = UserRepository.getCurrentUser()?.OrgId ?: 0
        val builder = LDUser.Builder("$userKey")
                .custom("UserKey", "$userKey")
                .custom("Org", orgId)
        return builder.build()
    }
}
