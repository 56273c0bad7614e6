/*
 * Handles text-change events for a SearchSelectionActivity. Empty text clears the results and
 * swaps the progress bar for the search image, while any other text does the reverse and starts a
 * search. Errors are only logged, and completion is ignored.
 */
package app.callbacks

import android.text.TextUtils
import android.widget.ImageView
import android.widget.ProgressBar
import com.telvodor.android.R
import app.ui.hide
import app.ui.show
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent
import rx.Observer
import timber.log.Timber

/**
 * The cast in onNext assumes every item is a TextViewAfterTextChangeEvent; any other type throws ClassCastException.
 */
class SearchObserver(private val activity: SearchSelectionActivity) : Observer<Any> {
    override fun onCompleted() {
        // Ignore
    }

    override fun onError(e: Throwable) {
        Timber.e(e, "Error in search observer")
    }

    override fun onNext(`object`: Any) {
        val event = `object` as TextViewAfterTextChangeEvent

        // TextUtils.isEmpty is true for a null or zero-length editable, so both cases clear the
        // results.
        if (TextUtils.isEmpty(event.editable())) {
            activity.updateResults("", emptyList())
            hide(activity.findViewById<ProgressBar>(R.id.search_progress))
            show(activity.findViewById<ImageView>(R.id.search_image))
        } else {
            show(activity.findViewById<ProgressBar>(R.id.search_progress))
            hide(activity.findViewById<ImageView>(R.id.search_image))
            // The Subscription that startSearch returns is not kept here.
            activity.startSearch(event.editable().toString())
        }
    }
}
