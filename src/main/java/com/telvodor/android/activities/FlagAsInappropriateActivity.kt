/*
 * Shows the flag-as-inappropriate screen for a Comment passed under the "takeaway" extra. onCreate
 * stores it in comment, sets up the toolbar and sends continue taps to ActionClickListener.
 */
package com.telvodor.android.activities

import android.os.Bundle

import app.callbacks.ActionClickListener
import app.callbacks.BaseTelvodorActivity

import com.telvodor.android.R
import com.telvodor.android.model.Comment

import kotlinx.android.synthetic.main.activity_flag_as_inappropriate.*

class FlagAsInappropriateActivity : BaseTelvodorActivity() {

    override fun onBackPressed() {
        // Sets resultCancelled (0, the platform's cancelled code) before super finishes the
        // activity.
        setResult(resultCancelled)
        super.onBackPressed()
    }
    var comment: Comment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flag_as_inappropriate)
        // Without the extra, onCreate stops here and sets up neither the toolbar nor the continue
        // listener.
        val commentExtra: Comment? = intent?.extras?.getParcelable("takeaway") ?: return
        comment = commentExtra

        setSupportActionBar(toolbar)

        supportActionBar?.setTitle(R.string.flag_as_inappropriate)
        setupToolbar(toolbar)
        continue_container.setOnClickListener(ActionClickListener(this))
    }

    companion object {
        const val resultCancelled = 0
    }

}
