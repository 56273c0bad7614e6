/*
 * Bundles user profile, permissions and organization settings; any of the three may be null.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.User

data class InitialDataResponse(
        val UserProfile: User?,
        val UserPermissions: PermissionResponse?,
        val OrgSettings: OrgSettingsResponse?
)
