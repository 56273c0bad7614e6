package com.telvodor.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.GroupSelectable
import com.telvodor.android.model.Input
import com.telvodor.android.model.Selectable
import com.telvodor.android.model.User
import app.callbacks.DispatchingCallback
import app.callbacks.RequestCallbacks
import app.callbacks.SearchSelectionActivity
import timber.log.Timber
import androidx.preference.PreferenceManager
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.ArrayList

class RecommendPeopleActivity : SearchSelectionActivity() {

    var input: Input? = null

    /**
     * Walks both selectedItems and searchResults and keeps only entries whose isSelected flag is
     * set. A User adds 1 to the count. Any other selectable is treated as a GroupSelectable and
     * adds its member count. For example, two users plus a group of 10 give a count of 12. With a
     * count of 0 nothing is launched.
     */
    override fun cancelSearch() {
        var count = 0
        val userIdList = ArrayList<Long>()
        val groupIdList = ArrayList<Long>()
        for (selectable in selectedItems) {
            try {
                if (selectable.isSelected) {
                    if (selectable is User) {
                        userIdList.add(selectable.entityId!!)
                        count += 1
                    } else {
                        groupIdList.add(selectable.entityId!!)
                        count += (selectable as GroupSelectable).mUserCount
                    }
                }
            } catch (e: NumberFormatException) {
                // A NumberFormatException for one item is logged, and the loop goes on with the
                // next item.
                Timber.w(e, "Bad int")
            }
        }
        for (selectable in searchResults) {
            try {
                if (selectable.isSelected) {
                    if (selectable is User) {
                        userIdList.add(selectable.entityId!!)
                        count += 1
                    } else {
                        groupIdList.add(selectable.entityId!!)
                        count += (selectable as GroupSelectable).mUserCount
                    }
                }
            } catch (e: NumberFormatException) {
                Timber.w(e, "Bad int")
            }
        }
        if (count > 0) {
            // Passed as Array<Long> extras, which RecommendMessageActivity casts back from the
            // extras bundle.
            val userIds = userIdList.toTypedArray()
            val groupIds = groupIdList.toTypedArray()

            val intent = Intent(this, RecommendMessageActivity::class.java)
            intent.putExtra("input", input)
            intent.putExtra("userIds", userIds)
            intent.putExtra("groupIds", groupIds)
            intent.putExtra("count", count)
            // request code 3: recommendation message screen
            startActivityForResult(intent, 3)
        }
    }

    override fun startSearch(query: String): Subscription {
        // Results are observed on the main thread so that DispatchingCallback can touch the views.
        // The query is passed along with them.
        return Api.createApiService().getRecommendees(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DispatchingCallback(this, query), RequestCallbacks.RECOMMENDATIONS_FAILED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 3 matches the launch in cancelSearch. A cancel or any other result leaves
        // this screen open for more changes.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an "input" extra, onCreate returns early and leaves the continue label
        // unchanged.
        input = intent?.extras?.getParcelable("input") ?: return

        val prefs = PreferenceManager.getDefaultSharedPreferences(TelvodorApplication.get())
        val isRestricted = prefs.getBoolean("isRestricted", false)
        val canAssign = prefs.getBoolean("canAssign", false)
        // Restricted users who cannot assign skip the message step, because
        // RecommendMessageActivity sends at once for them. The button therefore reads as a send.
        if (canAssign.not() && isRestricted) {
            findViewById<TextView>(R.id.continue_button).setText(R.string.send)
        }
    }
}
