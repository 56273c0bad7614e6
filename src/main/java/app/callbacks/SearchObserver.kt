package app.callbacks

import android.text.TextUtils
import android.widget.ImageView
import android.widget.ProgressBar
import com.telvodor.android.R
import app.ui.hide
import app.ui.show

/**
 * The cast on line 21 assumes every item is a ca.f_2; any other type throws ClassCastException.
 */
class SearchObserver(private val activity: SearchSelectionActivity) : ue.f_2<Any> {
    override fun c() {
        // Ignore
    }

    override fun a(e: Throwable) {
        lf.a_2.a.e(e, "Error in search observer")
    }

    override fun d(`object`: Any) {
        val event = `object` as ca.f_2

        // An empty term clears the results, keeping only selected items. Otherwise the progress
        // bar stays visible until updateResults hides it.
        if (TextUtils.isEmpty(event.b)) {
            activity.updateResults("", emptyList())
            hide(activity.findViewById<ProgressBar>(R.id.search_progress))
            show(activity.findViewById<ImageView>(R.id.search_image))
        } else {
            show(activity.findViewById<ProgressBar>(R.id.search_progress))
            hide(activity.findViewById<ImageView>(R.id.search_image))
            activity.startSearch(event.b.toString())
        }
    }
}
