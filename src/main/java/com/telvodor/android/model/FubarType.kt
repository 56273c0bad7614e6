/*
 * Holds one name string, empty unless one is given.
 */
package com.telvodor.android.model

data class FubarType(val NameWithSpaces: String = "")
