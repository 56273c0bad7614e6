/*
 * Request body reporting a problem with an item, where permission defaults to true.
 */
package com.telvodor.android.model.network

data class ReportProblemRequest(
    val emailBody: String,
    val source: String,
    val itemType: String,
    val itemInfo: Long,
    val title: String,
    val permission: Boolean = true
){
    /**
     * Fixed strings available for the source field.
     */
    companion object{
        const val SOURCE_TODAYS_LEARNING = "Today's Learning"
        const val SOURCE_SAVED_FOR_LATER = "Saved for Later"
    }
}
