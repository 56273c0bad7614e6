/*
 * Search result pairing an optional title with an optional section.
 */
package com.telvodor.android.model.network

data class DirectoriesSearchResponse(
        val Title: String? = null,
        val Section: TargetSectionWithResources? = null
)
