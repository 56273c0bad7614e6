package com.telvodor.android.views

import android.content.Context
import android.text.Layout
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.telvodor.android.R
import app.ui.widget.ReadMoreClickSpan

class ReadMoreTextView(context: Context, attrs: AttributeSet?): AppCompatTextView(context, attrs, 0) {
    var originalText: CharSequence? = null
    var expanded = false
    var onExpanded: Runnable? = null
    private var maxLines = 3
    private var truncated = false
    private var ellipsisSpan: SpannableString? = null
    private var ellipsisWidth = 0

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView, 0, 0)
        try {
            val attributesWithResources = context.getString(typedArray.getResourceId(1, 0))
            maxLines = typedArray.getInt(0, 3)

            if (ellipsisSpan == null) {
                // Replace spaces with nonbreaking spaces
                val text = "… $attributesWithResources".replace(' ', '\u00a0')
                ellipsisSpan = SpannableString(text)
                // The span starts at 2, after the ellipsis and its nonbreaking space, so only the
                // label is clickable.
                ellipsisSpan?.setSpan(ReadMoreClickSpan(this), 2, ellipsisSpan?.length ?: 2, 0)
            }
        } finally {
            typedArray.recycle()
        }

        // The click span only receives taps when a LinkMovementMethod is set.
        movementMethod = LinkMovementMethod()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (expanded) {
            return
        }

        if ((layout?.lineCount ?: 0) > maxLines && !truncated) {
            // Truncate text
            originalText = text

            val paint = layout.paint

            if (ellipsisWidth == 0) {
                // A 10000 px layout keeps the ellipsis on one line. Its width is measured once and
                // cached.
                ellipsisWidth =
                        StaticLayout(ellipsisSpan, paint, 10000, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
                        .getLineWidth(0).toInt()
            }

            val availableWidth = layout.width
            val lineStart = layout.getLineStart(maxLines - 1)
            var lineEnd = layout.getLineEnd(maxLines - 1)

            // We want enough room to fit the original text line and the ellipsis/"Read more"
            while (paint.measureText(originalText, lineStart, lineEnd) + ellipsisWidth > availableWidth
                    && lineEnd > lineStart) {
                --lineEnd
            }

            // toString() removes any spans from the original text before the ellipsis span is
            // appended.
            text = TextUtils.concat(originalText!!.subSequence(0, lineEnd).toString(), ellipsisSpan)
            // This must come after the text assignment, because setText resets truncated to false.
            truncated = true

            // Measure again with the shortened text. The truncated flag keeps this from truncating
            // a second time.
            measure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        // Trailing whitespace is trimmed so it can't add blank lines to the count.
        super.setText(text.trimEnd(), type)
        truncated = false
    }
}
