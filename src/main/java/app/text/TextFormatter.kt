package app.text

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import androidx.core.text.HtmlCompat
import app.ui.openInCustomTab
import app.ui.widget.LinkSpan

/** Formats summary / description HTML for a TextView; its links open in a custom tab (set LinkMovementMethod). */
object TextFormatter {
    @JvmStatic
    fun format(context: Context, text: String?): CharSequence {
        val spanned = SpannableStringBuilder(HtmlCompat.fromHtml(text ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
        for (urlSpan in spanned.getSpans(0, spanned.length, URLSpan::class.java)) {
            val start = spanned.getSpanStart(urlSpan)
            val end = spanned.getSpanEnd(urlSpan)
            spanned.removeSpan(urlSpan)
            spanned.setSpan(object : LinkSpan() {
                override fun onClick(widget: View) {
                    val uri = Uri.parse(urlSpan.url)
                    if (context is Activity) uri.openInCustomTab(context)
                    else context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spanned
    }
}
