/*
 * Holds five integer counters, each bound by a SerializedName annotation to a capitalized JSON
 * key, and each starts at zero so a missing key reads as zero.
 */
package com.telvodor.android.model.network

import com.google.gson.annotations.SerializedName as c_2

class HighLevelCountsResponse {

    @c_2("NotificationCount")
    var notificationCount: Int = 0

    @c_2("RecommendedLearningDueSoon")
    var recommendedLearningDueSoon: Int = 0

    @c_2("RecommendedLearningOverdue")
    var recommendedLearningOverdue: Int = 0

    @c_2("RecommendedLearningTotal")
    var recommendedLearningTotal: Int = 0

    @c_2("RequiredLearningItemCount")
    var requiredLearningItemCount: Int = 0
}
