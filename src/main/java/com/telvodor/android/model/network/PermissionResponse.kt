package com.telvodor.android.model.network

/** The user's permissions ("UserPermissions" of the initial data); a missing flag reads false. */
class PermissionResponse(
    val Comment: Boolean = false,
    val IsRestricted: Boolean = false,
    val Recommend: Boolean = false,
    val Assign: Boolean = false,
    val ShareSocial: Boolean = false,
    val HasTargets: Boolean = false,
    val AuthorTargets: Boolean = false,
    val AuthorPathways: Boolean = false,
    val HasPathways: Boolean = false,
    val IsManaged: Boolean = false,
    val IsProfilePictureBlocked: Boolean = false,
    val CanUploadVideo: Boolean = false,
    val CanViewKnowledgeCenter: Boolean = false,
    val ManagerRatingEnabled: Boolean = false,
    val PeerRatingEnabled: Boolean = false,
    val ReduceTracking: Boolean = false,
    val BiometricAuthEnabled: Boolean = false,
    val CanManageGroups: Boolean = false,
    val IsParticipatingInUserSurveys: Boolean = false,
    val Groups: GroupPermissions = GroupPermissions()
) {
    /** Ids of the groups the user may recommend to. */
    class GroupPermissions(val RecommendItems: List<Int> = emptyList())
}
