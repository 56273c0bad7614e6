package com.telvodor.android.model.network

/* User's learning paths (Authored, Enrolled and Completed Pathways) */
data class UserPathwaysResponse(
    val AuthoredPathways : Array<PathwayResponse>,
    val EnrolledPathways : Array<PathwayResponse>,
    val CompletedPathways : Array<PathwayResponse>
)
