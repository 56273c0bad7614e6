package tour

import android.view.ViewGroup
import com.telvodor.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import support.App
import support.Tour

/**
 * The start, as a person meets it: the launcher opens the login screen; signing in with a seed user's email and
 * password reaches the main screen with its five tabs and the home feed loaded from the server. Each screen is left
 * in target/tour as a PNG and its visible text. `-Dtour.email=.. -Dtour.password=..` signs in as another user.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTourTest {
    @Test
    fun signInReachesTheHomeFeed() {
        val tour = Tour()
        val main = App.signIn(System.getProperty("tour.email") ?: App.EMAIL, System.getProperty("tour.password") ?: App.PASSWORD, tour)
        assertEquals(5, main.findViewById<ViewGroup>(R.id.main_tabs).childCount)
        App.await("the home feed") {
            App.recyclerViews(main.window.decorView).any { it.isShown && (it.adapter?.itemCount ?: 0) > 0 }
        }
        tour.capture(main, "main")
    }
}
