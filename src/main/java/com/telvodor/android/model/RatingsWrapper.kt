/*
 * Wraps a list of Rating objects in a single container object.
 */
package com.telvodor.android.model

data class RatingsWrapper(val ratings: List<Rating>)
