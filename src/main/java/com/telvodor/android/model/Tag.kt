/*
 * A selectable tag that Gson can fill from either a "name" or a "Name" key, and that Android can
 * pass as a Parcel.
 */
package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c_2

class Tag() : Selectable(), Parcelable {

    @c_2("name")
    var legacyName: String? = null

    @c_2("Name")
    override var displayName: String? = null
        get() = field ?: legacyName

    @c_2("active")
    override var isSelected: Boolean = false

    /**
     * Tags take nothing from an Interest, so this is a no-op.
     */
    override fun copyFrom(interest: Interest?) {}

    /**
     * Reads in write order. writeToParcel stores the getter's value, so a tag that had only
     * legacyName comes back with displayName set to the same string.
     */
    constructor(parcel: Parcel) : this() {
        legacyName = parcel.readString()
        displayName = parcel.readString()
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(legacyName)
        parcel.writeString(displayName)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            return Tag(parcel)
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }
}
