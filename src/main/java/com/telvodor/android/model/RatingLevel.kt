/*
 * Pairs a numeric rating level with an optional name and description.
 */
package com.telvodor.android.model

data class RatingLevel(val Level: Int, val Name: String?, val Description: String?)
