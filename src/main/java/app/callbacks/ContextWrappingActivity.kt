package app.callbacks

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class ContextWrappingActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        // Subclasses get the context ViewPump wraps around newBase, not newBase itself.
        val languageContext = ViewPumpContextWrapper.wrap(newBase)
        super.attachBaseContext(languageContext)
    }
}
