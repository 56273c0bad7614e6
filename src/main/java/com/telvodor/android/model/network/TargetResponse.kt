/*
 * Pairs an optional Target, null by default, with its list of sections.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Target

data class TargetResponse(
    val Target: Target? = null,
    val Sections: MutableList<TargetSection>
) {
}
