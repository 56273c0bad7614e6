/*
 * Immutable record of one group activity entry; the reference, display reason and user are
 * optional and default to null.
 */
package com.telvodor.android.model

data class GroupActivity(
        val ActivityId : Long,
        val Reference: Resource? = null,
        val Action: String,
        val Type: String,
        val Details: Details,
        val DateCreated: String,
        val FormattedDate: String,
        val ReasonForDisplay: String? = null,
        val User: User? = null
)
