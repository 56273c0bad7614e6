/*
 * Holds one skill with its ratings and passes it between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order. CREATOR rebuilds
 * instances through that constructor. displayName and entityId expose Title and Id to Selectable
 * code.
 */
package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable

data class Skill(
    val Id: Long?,
    val Name: String?,
    val Title: String?,
    val InternalUrl: String? = null,
    val ResourceId: Long?,
    val IsFocused: Boolean = false,
    val Rating: Rating? = null,
    val Ratings: List<Rating>? = null,
    val IsFollowing: Boolean = false,
) : Selectable(), Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. A null Id or ResourceId was written as
     * 0 and comes back as 0, and a null Ratings list comes back empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt() == 1,
        Rating().run { readRating(parcel) },
        Rating().run { readRatings(parcel) }
    ) {
        // Read last, after the primary constructor, to match the final write. The isSelected
        // initializer has already run, so this value is kept.
        isSelected = parcel.readInt() == 1
    }

    override val displayName: String?
        get() = Title
    override val entityId: Long?
        get() = Id

    override var isSelected: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(Id ?: 0)
        parcel.writeString(Name)
        parcel.writeString(Title)
        parcel.writeString(InternalUrl)
        parcel.writeLong(ResourceId ?: 0)
        parcel.writeInt(if (IsFocused) 1 else 0)
        parcel.writeParcelable(Rating, 1)
        // An empty array stands in for null, so the reader always finds an array.
        parcel.writeParcelableArray(Ratings?.toTypedArray() ?: arrayOf(), 1)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Skill> {
        override fun createFromParcel(parcel: Parcel): Skill {
            return Skill(parcel)
        }

        override fun newArray(size: Int): Array<Skill?> {
            return arrayOfNulls(size)
        }

        private fun Rating.readRating(parcel: Parcel): Rating? {
            return parcel.readParcelable<Parcelable>(Rating::class.java.classLoader) as? Rating
        }

        /**
         * Ignores its Rating receiver. The cast throws if any element read is not a Rating.
         */
        private fun Rating.readRatings(parcel: Parcel): List<Rating>? {

            val ratings = parcel.readParcelableArray(Rating::class.java.classLoader)
                ?: return null
            val resultList = ArrayList<Rating>(ratings.size)

            ratings.forEach {
                resultList.add(it as Rating)
            }

            return resultList
        }
    }
}
