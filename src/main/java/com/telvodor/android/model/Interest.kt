/*
 * An interest tag that Gson fills from server fields, including error fields (Message,
 * ExceptionMessage, ExceptionType, StackTrace) that may arrive in the same object. Its selection
 * state comes from the Active field, and its entity id is the tag id. It can be copied from
 * another instance or sent through a Parcel, and the Parcel read and write orders must match field
 * by field.
 */
package com.telvodor.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Interest : Selectable, Parcelable {
    @SerializedName("UserInterestId")
    var userInterestId: Long? = null
    @SerializedName("Position")
    var position: Int? = null

    @SerializedName("TagId")
    var tagId: Long? = null
    @SerializedName("Name")
    override var displayName: String? = null
    @SerializedName("Active")
    override var isSelected: Boolean=false
    @SerializedName("InternalUrl")
    var internalUrl:String? = null
    @SerializedName("Message")
    var message:String? = null
    @SerializedName("ExceptionMessage")
    var exceptionMessage:String? = null
    @SerializedName("ExceptionType")
    var exceptionType:String? = null
    @SerializedName("StackTrace")
    var stackTrace:String? = null

    /**
     * Identity for selection is the tag id, not userInterestId.
     */
    override val entityId: Long?
        get() = tagId

    /**
     * Copies the id, position, tag, name and link only; the selection and error fields keep their
     * current values, and a null input changes nothing.
     */
    override fun copyFrom(input: Interest?){
        if (input == null)
            return
        userInterestId = input.userInterestId
        position = input.position
        tagId = input.tagId
        displayName = input.displayName
        internalUrl = input.internalUrl
    }

    constructor() : super()

    constructor(parcel: Parcel) : super() {
        // Nullable numbers go through readValue with a safe cast, so a null written by writeValue
        // comes back as null.
        userInterestId = parcel.readValue(Long::class.java.classLoader) as? Long
        position = parcel.readValue(Int::class.java.classLoader) as? Int
        tagId = parcel.readValue(Long::class.java.classLoader) as? Long
        displayName = parcel.readString()
        internalUrl = parcel.readString()
        message = parcel.readString()
        exceptionMessage = parcel.readString()
        exceptionType = parcel.readString()
        stackTrace = parcel.readString()
        isSelected = parcel.readByte() != 0.toByte()
    }

    /**
     * Builds an interest with only a display name; all ids stay null.
     */
    constructor(name: String?):super() {
        displayName = name

    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(userInterestId)
        parcel.writeValue(position)
        parcel.writeValue(tagId)
        parcel.writeString(displayName)
        parcel.writeString(internalUrl)
        parcel.writeString(message)
        parcel.writeString(exceptionMessage)
        parcel.writeString(exceptionType)
        parcel.writeString(stackTrace)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Interest> {
        override fun createFromParcel(parcel: Parcel): Interest {
            return Interest(parcel)
        }

        override fun newArray(size: Int): Array<Interest?> {
            return arrayOfNulls(size)
        }
    }


}
