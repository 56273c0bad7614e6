/*
 * A selectable group that Gson fills from the GroupId, UserCount and Name fields and that can be
 * passed through a Parcel. Parceling keeps only the id, name and selection flag, so the user count
 * comes back as 0.
 */
package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable
import app.ui.unescapeHtml
import com.google.gson.annotations.SerializedName

class GroupSelectable : Selectable, Parcelable {
    @SerializedName("GroupId")
    override var entityId: Long? = null
    override var isSelected: Boolean=false
    @SerializedName("UserCount")
    var mUserCount: Int = 0
    @SerializedName("Name")
    var mName: String? = null
    /**
     * Name with HTML unescaped, falling back to an empty string when unescaping yields null.
     */
    val name: String
        get() = mName.unescapeHtml() ?: ""

    override val displayName: String
        get() = name

    override val sortOrder: Int
        get() = 1

    constructor(parcel: Parcel) : super() {
        // Reads in the same order writeToParcel writes: id, name, then flag.
        entityId = parcel.readLong()
        mName = parcel.readString()
        isSelected = parcel.readByte() != 0.toByte()
    }

    constructor(): super()

    override fun describeContents(): Int {

        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null id is written as 0, so it is read back as 0, not null.
        dest.writeLong(entityId?:0)
        dest.writeString(mName)
        dest.writeByte((if (isSelected) 1 else 0).toByte())
    }


    companion object CREATOR : Parcelable.Creator<GroupSelectable> {
        override fun createFromParcel(parcel: Parcel): GroupSelectable {
            return GroupSelectable(parcel)
        }

        override fun newArray(size: Int): Array<GroupSelectable?> {
            return arrayOfNulls(size)
        }
    }
}
