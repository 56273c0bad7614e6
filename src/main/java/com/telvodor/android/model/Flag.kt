/*
 * Pairs a comment's integer id with a comment text value.
 */
package com.telvodor.android.model

data class Flag(val commentId: Int, val comment: String)
