/*
 * Searches the current user's organisation members to pick collaborators, starting from any
 * already chosen collaborators passed in the "COLLABORATORS" extra. Each search asks the API for
 * up to 50 members from offset 0 matching the text, and hands the response together with the
 * search text to a DispatchingCallback. cancelSearch adds the selected results to the earlier
 * selection and returns the combined list under "SelectedCollaborators" with RESULT_OK.
 */
package com.telvodor.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.callbacks.DispatchingCallback
import app.callbacks.RequestResultCallback
import app.callbacks.SearchSelectionActivity
import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.ArrayList

class CollaboratorSelectionActivity : SearchSelectionActivity() {
    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // selectedItems is filled before super.onCreate, so it already holds the preselected
        // collaborators when the base class's onCreate runs. A missing list falls back to an empty
        // ArrayList.
        if (intent.hasExtra("COLLABORATORS")) {
            selectedItems = intent.getParcelableArrayListExtra("COLLABORATORS") ?: ArrayList()
        }
        super.onCreate(savedInstanceState)
        (findViewById<View>(R.id.search_term) as EditText).hint = getString(R.string.search_collaborators)
    }

    override fun startSearch(searchText: String): Subscription {
        val apiService = Api.createApiService()
        // Throws when there is no current user or no org id, so the caller gets an exception
        // instead of a subscription.
        val searchSelectionSubscription = apiService
                .getOrgMembers((TelvodorApplication.getCurrentUser()?.orgId
                        ?: throw Exception("User not in org")), searchText, 50, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DispatchingCallback(this, searchText),
                        RequestResultCallback.MEMBERS_ERROR)
        return searchSelectionSubscription
    }

    override fun cancelSearch() {
        // Only search results marked selected are added. They are appended to whatever
        // selectedItems already holds, including the preselected collaborators.
        selectedItems.addAll(
          searchResults.filter { it.isSelected },
        )
        val intent = Intent()
        intent.putExtra("SelectedCollaborators", selectedItems)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
