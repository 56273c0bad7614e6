/*
 * Tapping expands a ReadMoreTextView: it marks it expanded, runs the optional listener, then shows
 * the full original text.
 */
package app.ui.widget

import android.view.View
import com.telvodor.android.views.ReadMoreTextView

class ReadMoreClickSpan(val textView: ReadMoreTextView) : LinkSpan() {
    override fun onClick(widget: View) {
        textView.expanded = true
        textView.onExpanded?.run()

        textView.run {
            setText(originalText)
            invalidate()
        }
    }
}
