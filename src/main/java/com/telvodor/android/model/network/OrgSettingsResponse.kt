/*
 * Organization settings whose properties Gson binds, through the SerializedName alias c_2, to
 * capitalized JSON keys such as Branding and OrgId.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Branding
import com.google.gson.annotations.SerializedName as c_2

class OrgSettingsResponse {

    @c_2("Branding")
    var branding: Branding? = null

    @c_2("ExternalContentWarning")
    var externalContentWarning: String? = null

    @c_2("Logo")
    var logo: String? = null

    @c_2("OrgId")
    var orgId: Int? = null

    /**
     * Both flags start false; an absent key keeps false, while an explicit JSON null sets null.
     */
    @c_2("IsDefaultCatalog")
    var isDefaultCatalog: Boolean? = false

    @c_2("ShouldWarnIfExternalContent")
    var shouldWarnIfExternalContent: Boolean? = false

}
