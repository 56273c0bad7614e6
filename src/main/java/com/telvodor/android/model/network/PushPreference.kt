/*
 * Holds one notification type's on/off setting and makes it Parcelable so Android can pass it
 * between components; the parcel constructor must read fields in the same order writeToParcel
 * writes them.
 */
package com.telvodor.android.model.network

import android.os.Parcel
import android.os.Parcelable

data class PushPreference  (
    val NotificationTypeId: Int,
    val IsEnabled: Boolean
) : Parcelable {

    val isEnabled get() = IsEnabled

    /**
     * Reads the int first, then one byte, where any nonzero byte means enabled.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(NotificationTypeId)
        // A Boolean is written as one byte, 1 or 0, because that is what the constructor reads
        // back.
        parcel.writeByte(if (IsEnabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PushPreference> {
        override fun createFromParcel(parcel: Parcel): PushPreference {
            return PushPreference(parcel)
        }

        override fun newArray(size: Int): Array<PushPreference?> {
            return arrayOfNulls(size)
        }
    }
}
