/*
 * A Tag list seeded in order from an optional list; null gives an empty list.
 */
package com.telvodor.android.model

import java.util.ArrayList

class FubarTags(collection: List<Tag>? = null) : ArrayList<Tag>() {

    init {
        collection?.forEach {
            add(it)
        }
    }
}
