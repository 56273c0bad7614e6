/*
 * Holds the result of an email check; every field is nullable and defaults to null.
 */
package com.telvodor.android.model.network

data class CheckEmailResponse(
        val Id: String? = null,
        val Name: String? = null,
        val Protected: String? = null,
        val RemoteOrgHost: String? = null,
        val Primary: Boolean? = null,
        val SsoOnly: Boolean? = null,
        var AllowPasswordReset: Boolean? = null,
        val RestrictMobile: Boolean? = null
) {
    /**
     * Null counts as allowed; only an explicit true returns false.
     */
    fun mobileAllowed(): Boolean = RestrictMobile != true
}
