/*
 * Picks organization groups on the search screen provided by SearchSelectionActivity. onCreate
 * loads earlier choices from "GROUPS" and the includeAll flag, then sets the search hint.
 * startSearch queries the current user's org groups for the text, and cancelSearch returns the
 * picks as "SelectedGroups" with RESULT_OK.
 */
package com.telvodor.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText

import com.telvodor.android.Api
import com.telvodor.android.TelvodorApplication
import com.telvodor.android.R
import com.telvodor.android.model.Selectable

import app.callbacks.DispatchingCallback
import app.callbacks.RequestResultCallback
import app.callbacks.SearchSelectionActivity

import rx.Subscription

import rx.android.schedulers.AndroidSchedulers

class GroupSelectionActivity: SearchSelectionActivity() {
    var includeAll = false

    override fun cancelSearch() {
        // Adds only results whose isSelected is true; a null isSelected counts as unselected.
        selectedItems.addAll(searchResults.filter { (it as Selectable).isSelected == true })
        setResult(Activity.RESULT_OK, Intent().apply { putExtra("SelectedGroups", selectedItems) })
        finish()
    }

    override fun startSearch(searchText: String): Subscription {
        val service = Api.createApiService()
        // Throws when the current user or its orgId is null. includeAll goes out negated and then
        // as is, so the two flags are always opposite.
        val result = service.getOrgGroups((TelvodorApplication.getCurrentUser()?.orgId
                ?: throw Exception("User not in org")), searchText, !includeAll, includeAll).observeOn(AndroidSchedulers.mainThread())
                .subscribe(DispatchingCallback(this, searchText), RequestResultCallback.GROUPS_ERROR)
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.hasExtra("GROUPS")) {
            selectedItems = intent.getParcelableArrayListExtra<Selectable>("GROUPS")?: ArrayList()
        }
        includeAll = intent.getBooleanExtra("includeAll", false)
        super.onCreate(savedInstanceState)
        findViewById<EditText>(R.id.search_term).hint = getString(R.string.search_groups)
    }
    companion object {
        const val defaultCode = 0
    }
}
