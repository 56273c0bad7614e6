/*
 * Serves as the base for parcelable items that can be selected, defining identity, display name
 * and selection state for subclasses.
 */
package com.telvodor.android.model

import app.ui.NullableParcelable

abstract class Selectable : NullableParcelable() {
    open val entityId: Long? = null
    /**
     * Equality uses entityId when this object has one and falls back to displayName otherwise; for
     * example, two items with null ids and displayName "Art" are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Selectable) {
            return if (entityId == null) {
                displayName == other.displayName
            } else {
                entityId == other.entityId
            }
        }
        return super.equals(other)
    }

    /**
     * Hashes only entityId, so every item with a null id hashes to 0.
     */
    override fun hashCode(): Int {
        return entityId?.hashCode() ?: 0
    }

    open val sortOrder: Int
        get() = 0

    abstract val displayName: String?

    open fun copyFrom(interest: Interest?) {}

    override fun describeContents(): Int {
        return 0
    }

    abstract var isSelected: Boolean

    /**
     * This is always false and cannot be overridden.
     */
    val isPlaceHolder: Boolean
        get() = false
}
