/*
 * Holds one page of users, with HasMoreItems telling whether more exist.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.User

data class SelectableUserCollection (
	val Items: List<User>,
	val HasMoreItems: Boolean
)
