/*
 * Shows the report form for one input, taken from the "input" extra along with an optional
 * "source" string. Its continue area is handed to ActionClickListener. Leaving with back reports
 * RESULT_CANCELED to the caller.
 */
package com.telvodor.android.activities

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.telvodor.android.R
import com.telvodor.android.model.Input
import app.callbacks.ActionClickListener
import app.callbacks.BaseTelvodorActivity

class ReportProblemActivity : BaseTelvodorActivity() {

    var input: Input? = null
    /**
     * Empty when the caller passes no "source" extra.
     */
    var source = ""

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_problem)
        input = intent?.extras?.getParcelable("input") ?: return
        source = intent?.extras?.getString("source") ?: ""

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.report_a_problem)

        setupToolbar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<FrameLayout>(R.id.continue_container).setOnClickListener(ActionClickListener(this))
    }
}
