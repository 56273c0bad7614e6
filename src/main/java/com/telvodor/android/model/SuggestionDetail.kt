/*
 * Gson fills these nullable fields by JSON key. The ProfileUrl key lands in url, and missing keys
 * stay null.
 */
package com.telvodor.android.model

import com.google.gson.annotations.SerializedName as c_2

class SuggestionDetail {
    @c_2("ProfileUrl")
    var url: String? = null

    @c_2("Name")
    var name: String? = null

    @c_2("InputId")
    var inputId: Int? = null

    @c_2("PathwayId")
    var pathwayId: Int? = null

    @c_2("InputType")
    var inputType: String? = null
}
