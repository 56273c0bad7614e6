package app.ui

import android.os.Parcel
import android.os.Parcelable

abstract class NullableParcelable : Parcelable {

    /**
     * Each writer puts a null flag first (1 for null, 0 for present) and writes the value only
     * when present. The ParcelUtils readers must read this same layout in the same order.
     */
    fun writeBoolean(dest: Parcel, b: Boolean?) {
        dest.writeInt(if (b == null) 1 else 0)
        b?.let {
            dest.writeInt(if (it) 1 else 0)
        }
    }

    fun writeInteger(dest: Parcel, integer: Int?) {
        dest.writeInt(if (integer == null) 1 else 0)
        integer?.let {
            dest.writeInt(it)
        }
    }

    fun writeLong(dest: Parcel, l: Long?) {
        dest.writeInt(if (l == null) 1 else 0)
        l?.let {
            dest.writeLong(it)
        }
    }

    fun readBoolean(parcel: Parcel): Boolean? {
        return ParcelUtils.readNullableBoolean(parcel)
    }

    fun readInteger(parcel: Parcel): Int? {
        return ParcelUtils.readNullableInteger(parcel)
    }

    fun readLong(parcel: Parcel): Long? {
        return ParcelUtils.readNullableLong(parcel)
    }
}
