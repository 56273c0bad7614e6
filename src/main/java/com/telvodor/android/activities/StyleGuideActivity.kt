/*
 * Shows the style guide layout under a fixed "Style Guide" toolbar title. The back and done
 * buttons share one listener class, built with 0 and 1 respectively.
 */
package com.telvodor.android.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.callbacks.BaseTelvodorActivity
import app.callbacks.StyleGuideBackListener
import com.telvodor.android.R

class StyleGuideActivity : BaseTelvodorActivity() {

    /**
     * The title is a literal string rather than a string resource, so this lint check is
     * suppressed.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.style_guide)

        this.findViewById<TextView>(R.id.toolbar_title).text = "Style Guide"

        this.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(StyleGuideBackListener(this, 0))
        this.findViewById<ImageView>(R.id.toolbar_done).setOnClickListener(StyleGuideBackListener(this, 1))
    }
}
