/*
 * Collects an optional message, an optional assignment flag and a date for content already chosen
 * by the caller, then posts one recommendation to the server. onCreate reads the input, the user
 * and group ids and the recipient count from the intent extras. It shapes the screen from two
 * stored preferences, "canAssign" and "isRestricted". When the user is restricted and cannot
 * assign, it sends at once without waiting for input. sendRecommendation builds the request from
 * the current view state, logs an analytics event and hands the server reply to
 * ActivityResultHandler, or to CallbackDispatcher on error.
 */
package com.telvodor.android.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.callbacks.ActivityResultHandler
import app.callbacks.BaseTelvodorActivity
import app.callbacks.CallbackDispatcher
import app.callbacks.FilterToggleListener2
import app.callbacks.RecommendClickListener
import androidx.preference.PreferenceManager
import rx.android.schedulers.AndroidSchedulers
import app.feed2.Tracker
import com.squareup.phrase.Phrase
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Input
import com.telvodor.android.model.network.RecommendRequest
import com.segment.analytics.Properties

class RecommendMessageActivity : BaseTelvodorActivity() {

    /**
     * Set only from the "input" extra. While it is null, sendRecommendation does nothing.
     */
    var input: Input? = null
    var userIds: Array<Long> = arrayOf()
    var groupIds: Array<Long> = arrayOf()
    /**
     * The number of people the recommendation reaches, as computed by the selection screen. Groups
     * add their member count.
     */
    var count: Int? = null
    /**
     * Set before the request goes out, so a second call, such as a double tap or the auto-send,
     * returns without posting again.
     */
    var sendInProgress = false

    /**
     * Reads the message text, the assignment switch and the date button's tag at call time, so the
     * views must already be inflated. With no input it does nothing.
     */
    fun sendRecommendation() {
        input?.let {
            if (sendInProgress) return
            sendInProgress = true
            // The switch controls the assignment type in the request and also the value passed to
            // the result handler.
            val isAssignment = findViewById<SwitchCompat>(R.id.make_assignment_switch).isChecked
            // The fifth argument is "RequiredLearning" only when the switch is on, otherwise null.
            // The last argument is whatever String tag the date button holds, or null if none has
            // been stored.
            val request = RecommendRequest(
                    it,
                    groupIds,
                    findViewById<EditText>(R.id.recommend_message).text.toString(),
                    userIds,
                    if (isAssignment) "RequiredLearning" else null,
                    findViewById<Button>(R.id.recommend_date_selection).tag as String?)

            val analyticsProps = Properties()
            analyticsProps.putValue("InputType", it.inputType)
            analyticsProps.putValue("InputId", it.inputId)
            analyticsProps.putValue("UserIds", userIds)
            analyticsProps.putValue("GroupIds", groupIds)
            analyticsProps.putValue("IsAssignment", isAssignment)
            // The event name is the input type's analytics name plus " Shared".
            Tracker.sendEvent(Input.getAnalyticsNameForInputType(it.inputType) + " Shared", analyticsProps)

            Api.createApiService().postRecommendation(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ActivityResultHandler(this, isAssignment), CallbackDispatcher(this))
        }
    }

    /**
     * Reports a cancel to the caller. RecommendPeopleActivity then stays open, because it only
     * forwards RESULT_OK.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_message)
        // Without an "input" extra, onCreate stops here, after the layout is inflated, and none of
        // the toolbar, labels or listeners below are set up.
        input = intent?.extras?.getParcelable("input") ?: return
        userIds = intent?.extras?.get("userIds") as Array<Long>
        groupIds = intent?.extras?.get("groupIds") as Array<Long>
        // getInt returns 0 when the key is missing, so count is never null past this point.
        count = intent?.extras?.getInt("count") ?: 0

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.add_message)

        setupToolbar(findViewById<Toolbar>(R.id.toolbar))

        // With a count of 1 the button shows the singular string. Any other value, such as 5,
        // fills the "count" key of the plural template with 5.
        findViewById<TextView>(R.id.continue_button).text =
                if (count == 1) {
                    getString(R.string.send_to_person)
                } else {
                    val phrase = Phrase.from(getString(R.string.send_to_people))
                    phrase.put("count", count!!)
                    phrase.format()
                }

        val prefs = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get())
        val canAssign = prefs.getBoolean("canAssign", false)
        // The date picker card is shown only to users who can assign.
        findViewById<CardView>(R.id.recommend_date_container).visibility = if (canAssign) View.VISIBLE else View.GONE

        findViewById<Button>(R.id.recommend_date_selection).setOnClickListener(RecommendClickListener(this, 0))

        val isRestricted = prefs.getBoolean("isRestricted", false)
        // Restricted users get no message field. When they can also assign, they still confirm by
        // hand. Otherwise the screen sends immediately.
        if (isRestricted) {
            findViewById<EditText>(R.id.recommend_message).visibility = View.GONE
            if (canAssign) {
                supportActionBar?.setTitle(R.string.make_assignment)
            } else {
                supportActionBar?.setTitle(R.string.sending_recommendation)
                // A recreated screen does not send the same recommendation again.
                if (savedInstanceState == null)
                    sendRecommendation()
            }
        }

        val assignmentSwitch = findViewById<SwitchCompat>(R.id.make_assignment_switch)
        assignmentSwitch.setOnCheckedChangeListener(FilterToggleListener2(this))

        findViewById<FrameLayout>(R.id.continue_container).setOnClickListener(RecommendClickListener(this, 1))
    }
}
