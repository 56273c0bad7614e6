/*
 * Shows a short confirmation for one finished share action, chosen by the ConfirmationType passed
 * as "confirmationType". Each of the five types sets a matching icon string and message string.
 * After 2000 ms, that is 2 seconds, a DispatchRunnable built on this activity is run on the
 * current thread's looper.
 */
package com.telvodor.android.activities

import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.widget.TextView
import com.telvodor.android.R
import app.callbacks.BaseTelvodorActivity
import app.dispatch.DispatchRunnable

class ShareConfirmActivity : BaseTelvodorActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_share_confirm)

        // The extra is required, because the non-null cast fails when it is absent.
        val type = intent.getSerializableExtra("confirmationType") as ConfirmationType
        when (type) {
            ConfirmationType.MarkedComplete -> {
                findViewById<TextView>(R.id.share_confirm_icon).setText(R.string.mark_complete_icon)
                findViewById<TextView>(R.id.share_confirm_text).setText(R.string.completed)
            }
            ConfirmationType.Saved -> {
                findViewById<TextView>(R.id.share_confirm_icon).setText(R.string.save_for_later_icon)
                findViewById<TextView>(R.id.share_confirm_text).setText(R.string.saved_to_queue)
            }
            ConfirmationType.Recommended -> {
                findViewById<TextView>(R.id.share_confirm_icon).setText(R.string.recommend_icon)
                findViewById<TextView>(R.id.share_confirm_text).setText(R.string.item_shared)
            }
            ConfirmationType.AddedToPathway -> {
                findViewById<TextView>(R.id.share_confirm_icon).setText(R.string.add_to_pathway_icon)
                findViewById<TextView>(R.id.share_confirm_text).setText(R.string.added_to_pathway)
            }
            ConfirmationType.AddedToTarget -> {
                findViewById<TextView>(R.id.share_confirm_icon).setText(R.string.add_to_target_icon)
                findViewById<TextView>(R.id.share_confirm_text).setText(R.string.added_to_target)
            }
        }

        Handler().postDelayed(DispatchRunnable(this), 2000)
    }
}
