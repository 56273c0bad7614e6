/*
 * Carries a pathway id, an AfterNode string and an InputIdentifier together as one immutable
 * value.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.InputIdentifier

data class AddPathwayItemParameters(
        val PathId: Long,
        val AfterNode: String,
        val InputIdentifier: InputIdentifier
)
