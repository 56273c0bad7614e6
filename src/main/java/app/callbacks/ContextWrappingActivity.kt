package app.callbacks

import android.content.Context

abstract class ContextWrappingActivity : f.d_2() {
    override fun attachBaseContext(newBase: Context) {
        // Subclasses get the context va.f_2 builds from newBase, not newBase itself.
        val languageContext = va.f_2(newBase, null)
        super.attachBaseContext(languageContext)
    }
}
