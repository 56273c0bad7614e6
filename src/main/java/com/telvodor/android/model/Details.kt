/*
 * Holds one optional comment string as an immutable value.
 */
package com.telvodor.android.model

data class Details(val Comment: String?)
