package app.ui

import android.os.Parcel
import android.os.Parcelable
import app.ui.readBoolean as readNullableBoolean
import app.ui.readInteger as readNullableInteger
import app.ui.readLong as readNullableLong

abstract class NullableParcelable : Parcelable {

    /**
     * Each writer puts a null flag first (1 for null, 0 for present) and writes the value only
     * when present. The Parcel readers in ExtensionsKt must read this same layout in the same order.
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

    @JvmName("writeNullableBoolean") fun Parcel.writeBoolean(b: Boolean?) = writeBoolean(this, b)

    @JvmName("writeNullableInteger") fun Parcel.writeInteger(integer: Int?) = writeInteger(this, integer)

    @JvmName("writeNullableLong") fun Parcel.writeLong(l: Long?) = writeLong(this, l)

    fun readBoolean(parcel: Parcel): Boolean? {
        return parcel.readNullableBoolean()
    }

    fun readInteger(parcel: Parcel): Int? {
        return parcel.readNullableInteger()
    }

    fun readLong(parcel: Parcel): Long? {
        return parcel.readNullableLong()
    }
}
