/*
 * Wraps a single nullable Input under the JSON key FeedItem.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Input
import com.google.gson.annotations.SerializedName as c_2

class LearningItem {
    @c_2("FeedItem")
    var feedItem: Input? = null
}
