package com.telvodor.android

object Constants {
    /** Intent extra holding the selected tags, read by TagSelectionActivity. */
    const val EXTRA_DATA = "TAGS"
}
