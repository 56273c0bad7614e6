/*
 * Pairs a Resource with the optional node string it belongs to.
 */
package com.telvodor.android.model

data class PathwayResourceContainer(val Node: String?, val Reference: Resource)
