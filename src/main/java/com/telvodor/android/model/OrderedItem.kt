/*
 * Row model for the ordered_items table: contentValues puts the item id, type, ordering and list
 * name but leaves the OrderedItemId column out, and LIST_NAME_BROWSE is one value for listName.
 */
package com.telvodor.android.model

import android.content.ContentValues

data class OrderedItem(
        val itemId: Long,
        val itemType: String,
        val ordering: Int,
        val listName: String) {

    companion object {
        const val TABLE = "ordered_items"
        const val ID = "OrderedItemId"
        const val ITEM_ID = "ItemId"
        const val ITEM_TYPE = "ItemType"
        const val ORDERING = "Ordering"
        const val LIST_NAME = "ListName"
        const val LIST_NAME_BROWSE = "Browse"
    }

    val contentValues: ContentValues
        get() {
            return ContentValues().apply {
                put(ITEM_ID, itemId)
                put(ITEM_TYPE, itemType)
                put(ORDERING, ordering)
                put(LIST_NAME, listName)
            }
        }
}
