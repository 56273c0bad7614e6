package com.telvodor.android.activities

import com.securepreferences.SecurePreferences
import com.telvodor.android.TelvodorApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {
    /** The launcher screen sends a user who is not signed in to the login screen. */
    @Test
    fun loggedOutLaunchOpensLogin() {
        val application = RuntimeEnvironment.getApplication()
        assertTrue(application is TelvodorApplication)
        // The identify request of the logged-out path goes to a closed loopback port.
        SecurePreferences(application).edit().putString("userOrgHost", "http://127.0.0.1:9").commit()

        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component?.className)
    }
}
