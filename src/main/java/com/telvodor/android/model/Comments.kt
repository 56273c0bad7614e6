/*
 * Wraps a page of comments for one object, with a count of those remaining, as a Parcelable that
 * is written and read in a fixed order.
 */
package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable
import app.ui.NullableParcelable
import app.ui.readInteger
import app.ui.readLong as readNullableLong

class Comments(val ObjectType: String? = null, val ObjectId: Long? = null,
               var RemainingComments: Int? = null, var Feed: Array<Comment>? = null) : NullableParcelable() {

    @get:JvmName("feed") val feed: Array<Comment>? get() = Feed

    /**
     * Reads the fields in the order writeToParcel writes them; a null feed comes back as an empty
     * array.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readNullableLong(),
            source.readInteger(),
            source.createTypedArray(Comment.CREATOR) ?: arrayOf()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.ObjectType)
        writeLong(dest, this.ObjectId)
        writeInteger(dest, this.RemainingComments)
        // Each comment is written through Comment's own writeToParcel.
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
