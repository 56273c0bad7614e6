/*
 * Gson fills these nullable fields from the JSON keys named in each c_2 annotation. Any key
 * missing from the JSON leaves its field null.
 */
package com.telvodor.android.model

import com.google.gson.annotations.SerializedName as c_2

class Statistics {
    @c_2("InputId")
    var inputId: Long? = null

    @c_2("InputType")
    var inputType: String? = null

    @c_2("TopRecommenderProfileKey")
    var topRecommenderProfileKey: Long? = null

    @c_2("TopUser")
    var topUser: CardPretext? = null

    @c_2("TopUserProfileKey")
    var topUserProfileKey: Long? = null

    @c_2("UserCount")
    var userCount: Int? = null
}
