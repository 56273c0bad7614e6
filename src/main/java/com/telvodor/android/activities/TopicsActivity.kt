/*
 * Lets the user manage followed skills. It loads the interests into a tag cloud, sends debounced
 * search text to a dispatcher and turns each follow toggle into an add or delete request. The
 * search container starts hidden. On each toggle, the item's isSelected flag and the interests
 * list are updated and an analytics event is sent before the network request starts.
 */
package com.telvodor.android.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import app.callbacks.BaseTelvodorActivity
import app.callbacks.DispatchingCallback
import app.callbacks.RequestResultCallback
import app.callbacks.TagFollowCallback
import app.callbacks.TopicsResultCallback
import app.callbacks.CallbackDispatcher3
import app.feed2.Tracker
import app.ui.hide
import app.viewbinding.findActivityView
import com.jakewharton.rxbinding.widget.RxTextView
import rx.android.schedulers.AndroidSchedulers
import com.telvodor.android.Api
import com.telvodor.android.R
import com.telvodor.android.model.Interest
import com.telvodor.android.model.network.RegisterTagRequest
import com.telvodor.android.services.AnalyticsEvent
import com.telvodor.android.views.TagCloud
import java.util.concurrent.TimeUnit

class TopicsActivity : BaseTelvodorActivity() {

    private val toolbar: Toolbar by findActivityView(R.id.toolbar)
    val searchContainer: View by findActivityView(R.id.topicSearchContainer)
    val searchEdit: EditText by findActivityView(R.id.topic_search)
    val topicCloud: TagCloud<Interest> by findActivityView(R.id.topic_list)
    val topicLoading: View by findActivityView(R.id.topicLoadingProgress)
    @JvmField
    val interests = arrayListOf<Interest>()
    /**
     * Refers to the same list object as interests, so a change made through either name shows in
     * both.
     */
    @JvmField val selectedInterests = interests
    /** The search area shown once the topics have loaded. */
    val contentView: View get() = searchContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topics)

        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.manage_skills)
        addToolbarNavigation(toolbar)

        searchContainer.hide()
        // This service is shared by the initial load and the search dispatcher, while each toggle
        // builds its own.
        val api = Api.createApiService()
        api
            .getInterests()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TopicsResultCallback(this, 0), RequestResultCallback.INTERESTS_ERROR)

        // A burst of keystrokes yields one emission, 200 ms after the last one. RxBinding also
        // emits the field's current text on subscribe.
        RxTextView.textChanges(searchEdit)
            .debounce(200, TimeUnit.MILLISECONDS)
            .subscribe(DispatchingCallback(this, api))

        topicCloud.setOnCategoryFollowedClickListener { isSelected, item ->
            val _item = item as Interest
            // Throws ClassCastException if the cloud passes something other than a Boolean.
            _item.isSelected = isSelected as Boolean
            val api = Api.createApiService()
            if (!_item.isSelected) {
                // Removed before the request is sent, so a failed unfollow does not restore the
                // item here.
                interests.remove(_item)
                val props = com.segment.analytics.Properties().apply {
                    put("SkillId", _item.tagId)
                    put("SkillName", _item.displayName)
                }
                Tracker.sendEvent("Skill Removed", props)

                // With no userInterestId no delete request is sent, although the item was already
                // removed and the event tracked.
                _item.userInterestId
                    ?.let {
                        api.deleteInterest(it.toLong())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(TagFollowCallback(_item, 0), RequestResultCallback.UNFOLLOW_TAG_ERROR)
                    }
            } else {
                interests.add(_item)
                val props = com.segment.analytics.Properties().apply {
                    put("SkillId", _item.tagId)
                    put("SkillName", _item.displayName)
                }
                Tracker.sendEvent("Skill Added", props)

                // Registration sends only the display name, not the tagId.
                api.addInterest(RegisterTagRequest(_item.displayName))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(TagFollowCallback(_item, 1),
                        CallbackDispatcher3.tagRegisterErrorHandler)
            }
        }

        // Runs on every onCreate, including when the activity is recreated.
        Tracker.trackLocation(AnalyticsEvent.ProfileSkillsViewed, "Profile")
    }
}
