/*
 * Holds one record as a single flat value type, identified by a type string and a numeric id, with
 * many optional fields covering titles and links, completion and queue flags, profile details,
 * membership, ratings, and text or tag data. Being a data class, it gets equals, hashCode, copy
 * and toString built from every constructor field.
 */
package com.telvodor.android.model

/**
 * Only ResourceType and ResourceId lack defaults, so those two are all a constructor call needs.
 * Any omitted field is null or false, so a false flag cannot tell "unset" apart from "really
 * false". Equality also compares the Rating, User and tag objects through their own equals.
 */
data class Resource(
        val ResourceType: String,
        val ResourceId: Long,

        val Title: String? = null,
        val Summary: String? = null,
        val Url: String? = null,
        val InternalUrl: String? = null,
        val ImageUrl: String? = null,

        val IsCompleted: Boolean = false,
        val IsQueued: Boolean = false,
        val IsEnrolled: Boolean = false,
        val IsFollowing: Boolean = false,

        val DurationDisplay: String? = null,
        val QueueItemId: Long? = null,

        val Description: String? = null,
        val ExternalCompletionOnly: Boolean = false,

        val IsViewerFollowing: Boolean = false,

        val Picture: String? = null,
        val VanityUrl: String? = null,

        val Name: String? = null,
        val UserProfileId: String? = null,
        val UserProfileKey: Long? = null,

        val Level: Int? = null,

        val Rating: Rating? = null,
        val Ratings: List<Rating>? = null,
        val IsMember: Boolean = false,

        val IsPendingMember: Boolean = false,
        val Members: List<User>? = null,
        val MemberCount: Int? = null,
        val PrivacyLevel: Int? = null,

        val LinkTextId: Long? = null,
        val LinkTextValue: String? = null,
        val Label: String? = null,

        val Link: String? = null,

        val FreeformTextId: Long? = null,
        val FreeformTextValue: String? = null,
        val Type: FubarType? = null,
        val LocationName: String? = null,
        val Tags: FubarTags? = null,

        val ApplicationStatusAsEnum: Int? = null
)
