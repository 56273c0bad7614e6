package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable
import app.ui.NullableParcelable
import util.readInteger
import util.readLong

class Comments(val ObjectType: String? = null, val ObjectId: Long? = null,
               var RemainingComments: Int? = null, var Feed: Array<Comment>? = null) : NullableParcelable() {

    /**
     * Reads in the same order writeToParcel writes. A null Feed comes back as an empty array, not
     * null.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            readLong(source),
            readInteger(source),
            source.createTypedArray(Comment.CREATOR) ?: arrayOf()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.ObjectType)
        dest.writeLong(this.ObjectId)
        dest.writeInteger(this.RemainingComments)
        dest.writeTypedArray(this.Feed, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Comments> {
        override fun createFromParcel(source: Parcel): Comments {
            return Comments(source)
        }

        override fun newArray(size: Int): Array<Comments?> {
            return arrayOfNulls(size)
        }
    }
}
