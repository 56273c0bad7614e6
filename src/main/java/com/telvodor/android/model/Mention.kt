/*
 * A mention of a user profile, built from optional fields and passed between components as a
 * Parcel. Only UserProfileKey and Name can be read from outside; the other fields are private and
 * are carried only so they survive parceling. The Parcel constructor and writeToParcel must keep
 * the same field order.
 */
package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable
import app.ui.NullableParcelable

class Mention(
        private val UserProfileId: String? = null,
        val UserProfileKey: Int? = null,
        private val FirstName: String? = null,
        private val Email: String? = null,
        private val VanityUrl: String? = null,
        val Name: String? = null,
        private val Tags: String? = null,
        private val PrivacyId: Int? = null,
        private val TagNames: Array<String?>? = emptyArray(),
        private val Title: String? = null

): NullableParcelable() {
        /**
         * Reads fields in constructor order; the two Int fields use readValue so a null survives,
         * and TagNames uses createStringArray to match writeStringArray.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.createStringArray(),
                parcel.readString()
                ) {

        }

        /**
         * No file descriptors are parceled, so no content flags are reported.
         */
        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(UserProfileId)
                parcel.writeValue(UserProfileKey)
                parcel.writeString(FirstName)
                parcel.writeString(Email)
                parcel.writeString(VanityUrl)
                parcel.writeString(Name)
                parcel.writeString(Tags)
                parcel.writeValue(PrivacyId)
                // A null TagNames array is written so that createStringArray reads it back as
                // null.
                parcel.writeStringArray(TagNames)
                parcel.writeString(Title)
        }

        companion object CREATOR : Parcelable.Creator<Mention> {
                override fun createFromParcel(parcel: Parcel): Mention {
                        return Mention(parcel)
                }

                override fun newArray(size: Int): Array<Mention?> {
                        return arrayOfNulls(size)
                }
        }

}
