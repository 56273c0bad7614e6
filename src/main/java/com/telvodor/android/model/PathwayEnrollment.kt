/*
 * Records a pathway id and whether enrollment in it was explicit.
 */
package com.telvodor.android.model

data class PathwayEnrollment(val PathId: Long, val ExplicitEnrollment: Boolean)
