/*
 * Base for clickable text spans that draw their text in the app's blue color with no underline;
 * subclasses supply onClick.
 */
package app.ui.widget

import android.text.TextPaint
import android.text.style.ClickableSpan
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R

abstract class LinkSpan : ClickableSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.isUnderlineText = false
        paint.color = TelvodorApplication.context!!.resources.getColor(R.color.blue)
    }
}
