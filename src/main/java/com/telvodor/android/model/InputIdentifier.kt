/*
 * Pairs an input's numeric id with its type name.
 */
package com.telvodor.android.model

data class InputIdentifier(
        val InputId : Long,
        val InputType: String

)
