/*
 * Holds a brand color and light-text flag under Gson key names.
 */
package com.telvodor.android.model

import com.google.gson.annotations.SerializedName as c_2

class Branding {
    @c_2("BrandColor")
    var brandColor: String? = null
    @c_2("UseLightText")
    var useLightText: Boolean? = null
}
