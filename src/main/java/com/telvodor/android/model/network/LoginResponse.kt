/*
 * Holds an access token, a refresh token and an expiry in seconds, bound to snake_case JSON keys,
 * and implements Parcelable so the object can be passed between Android components. The private
 * constructor must read the fields in the same order that writeToParcel writes them: access token,
 * refresh token, then expiry.
 */
package com.telvodor.android.model.network

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c_2

class LoginResponse : Parcelable {

    @c_2("access_token")
    var accessToken: String?

    @c_2("refresh_token")
    var refreshToken: String?

    @c_2("expires_in")
    var expiresSeconds: Long

    private constructor(parcel: Parcel) {
        accessToken = parcel.readString()
        refreshToken = parcel.readString()
        expiresSeconds = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        parcel.writeLong(expiresSeconds)
    }

    override fun describeContents() = 0

    /**
     * Android looks up CREATOR to rebuild instances from a Parcel; every slot in the array that
     * newArray returns starts as null.
     */
    companion object CREATOR : Parcelable.Creator<LoginResponse> {
        override fun createFromParcel(parcel: Parcel) = LoginResponse(parcel)
        override fun newArray(size: Int): Array<LoginResponse?> = arrayOfNulls(size)
    }
}
