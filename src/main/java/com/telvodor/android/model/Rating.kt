/*
 * Holds one rating record as nullable fields and carries it across Android Parcel boundaries. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * change together. The companion serves as the Parcelable CREATOR and also builds bare ratings
 * that carry only a type.
 */
package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable

class Rating() : Parcelable {
    var DateCompleted: String? = null
    var Level: Int? = null
    var PrivacyId: Int? = null
    var RaterProfileKey: Int? = null
    var TagId: Int? = null
    var Type: String? = null
    var UserProfileKey: Long? = null
    var UserTagRatingId: Int? = null

    /**
     * These lowercase accessors forward to the capitalized fields and fix their JVM names, so Java
     * callers see level() and type() rather than getLevel().
     */
    var level: Int?
        @JvmName("level") get() = Level
        @JvmName("level") set(value) { Level = value }
    val type: String? @JvmName("type") get() = Type
    val dateCompleted: String? @JvmName("dateCompleted") get() = DateCompleted

    constructor(parcel: Parcel) : this() {
        DateCompleted = parcel.readString()
        // readValue returns a boxed value or null, so unset numbers stay null; a value of another
        // type also becomes null through the safe cast.
        Level = parcel.readValue(Int::class.java.classLoader) as? Int
        PrivacyId = parcel.readValue(Int::class.java.classLoader) as? Int
        RaterProfileKey = parcel.readValue(Int::class.java.classLoader) as? Int
        TagId = parcel.readValue(Int::class.java.classLoader) as? Int
        Type = parcel.readString()
        UserProfileKey = parcel.readValue(Long::class.java.classLoader) as? Long
        UserTagRatingId = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(DateCompleted)
        // writeValue tags each value with its type, which lets nulls and boxed numbers round-trip
        // through readValue.
        parcel.writeValue(Level)
        parcel.writeValue(PrivacyId)
        parcel.writeValue(RaterProfileKey)
        parcel.writeValue(TagId)
        parcel.writeString(Type)
        parcel.writeValue(UserProfileKey)
        parcel.writeValue(UserTagRatingId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR so the Android framework can find it when rebuilding a Rating from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Rating> {
        /**
         * Only Type is set; every other field stays null.
         */
        fun createFromType(ratingType: String): Rating {
            val res = Rating()
            res.Type = ratingType
            return res
        }

        override fun createFromParcel(parcel: Parcel): Rating {
            return Rating(parcel)
        }

        override fun newArray(size: Int): Array<Rating?> {
            return arrayOfNulls(size)
        }
    }
}
