/*
 * Holds one group feed payload: the activities, the comments and the statistics, each as a
 * separate list.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Comments
import com.telvodor.android.model.GroupActivity
import com.telvodor.android.model.Statistics

data class GroupFeedResponse(
    val Activities: List<GroupActivity>,
    val Comments: List<Comments>,
    val Statistics: List<Statistics>
)
