/*
 * Defines a selectable item known only by its title text. It is parcelled as the title followed by
 * one selection byte.
 */
package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable

class SelectableTitle(val Title: String) : Selectable() {
    /**
     * It is not a constructor parameter, so it starts false and only the Parcel constructor
     * restores it.
     */
    override var isSelected = false

    /**
     * A null title read from the parcel becomes an empty string; any nonzero byte means selected.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "") {
        isSelected = parcel.readByte() != 0.toByte()
    }

    /**
     * Because entityId stays null, inherited equality compares these titles.
     */
    override val displayName: String
        get() = Title

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Title)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR so the Android framework can rebuild a SelectableTitle from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SelectableTitle> {
        override fun createFromParcel(parcel: Parcel): SelectableTitle {
            return SelectableTitle(parcel)
        }

        override fun newArray(size: Int): Array<SelectableTitle?> {
            return arrayOfNulls(size)
        }
    }
}
