/*
 * One list of Target results plus a flag saying whether more remain.
 */
package com.telvodor.android.model.network

import com.telvodor.android.model.Target

data class TargetSearchResponse(
    val Results: MutableList<Target>,
    val HasMoreItems: Boolean
)
