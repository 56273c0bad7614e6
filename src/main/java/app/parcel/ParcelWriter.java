/*
 * Writes tagged fields into an Android Parcel: each non-null value gets a header int carrying its
 * id, a length int, then the payload. beginHeader writes the header with a zero length and returns
 * the payload start, the caller writes the payload, and finishHeader seeks back to fill in the
 * real byte count, so every beginHeader must be matched by one finishHeader given its returned
 * position. Arrays and lists add an element count and write each element through
 * writeNestedParcelable.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import java.util.List;

public class ParcelWriter {
    public static void writeBundle(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull Bundle bundle, boolean writeNull) {
        // A null value writes only the bare id, with no length or payload, when writeNull is set,
        // and nothing at all otherwise, so the field is simply absent.
        if (bundle == null) {
            if (writeNull) {
                parcel.writeInt(id | 0);
                return;
            }
            return;
        }
        int beginHeader = beginHeader(parcel, id);
        parcel.writeBundle(bundle);
        finishHeader(parcel, beginHeader);
    }

    public static void writeBinder(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull IBinder iBinder, boolean writeNull) {
        if (iBinder == null) {
            if (writeNull) {
                parcel.writeInt(id | 0);
                return;
            }
            return;
        }
        int beginHeader = beginHeader(parcel, id);
        parcel.writeStrongBinder(iBinder);
        finishHeader(parcel, beginHeader);
    }

    public static void writeParcelable(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull Parcelable parcelable, int flags, boolean writeNull) {
        if (parcelable == null) {
            if (writeNull) {
                parcel.writeInt(id | 0);
                return;
            }
            return;
        }
        int beginHeader = beginHeader(parcel, id);
        parcelable.writeToParcel(parcel, flags);
        finishHeader(parcel, beginHeader);
    }

    public static void writeString(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull String str, boolean writeNull) {
        if (str == null) {
            if (writeNull) {
                parcel.writeInt(id | 0);
                return;
            }
            return;
        }
        int beginHeader = beginHeader(parcel, id);
        parcel.writeString(str);
        finishHeader(parcel, beginHeader);
    }

    public static <T extends Parcelable> void writeArray(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull T[] parcelables, int flags, boolean writeNull) {
        if (parcelables == null) {
            if (writeNull) {
                parcel.writeInt(id | 0);
                return;
            }
            return;
        }
        int beginHeader = beginHeader(parcel, id);
        // The element count precedes the elements, and a null element is written as a single 0 int
        // in place of a nested parcelable.
        int length = parcelables.length;
        parcel.writeInt(length);
        for (int index = 0; index < length; index++) {
            T item = parcelables[index];
            if (item == null) {
                parcel.writeInt(0);
            } else {
                writeNestedParcelable(parcel, item, flags);
            }
        }
        finishHeader(parcel, beginHeader);
    }

    public static <T extends Parcelable> void writeList(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull List<T> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                parcel.writeInt(id | 0);
                return;
            }
            return;
        }
        int beginHeader = beginHeader(parcel, id);
        int size = list.size();
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            T item = list.get(index);
            if (item == null) {
                parcel.writeInt(0);
            } else {
                // Unlike writeArray, list elements are always written with flags 0.
                writeNestedParcelable(parcel, item, 0);
            }
        }
        finishHeader(parcel, beginHeader);
    }

    // Writes the field header with a placeholder length and returns where the payload starts.
    public static int beginHeader(Parcel parcel, int id) {
        // The mask sets the upper 16 bits, so id must fit in the lower 16 bits to survive; the
        // following 0 is the length slot that finishHeader overwrites.
        parcel.writeInt(id | 0xffff0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    // Patches the payload length into the placeholder written by beginHeader.
    public static void finishHeader(Parcel parcel, int start) {
        int dataPosition = parcel.dataPosition();
        // Example: beginHeader at position 100 writes 8 bytes and returns 108; a 20-byte payload
        // ends at 128, so this seeks to 104, writes 20 and restores 128 for the next field.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(dataPosition - start);
        parcel.setDataPosition(dataPosition);
    }

    // Writes a marker slot, then the parcelable, then replaces the marker with the parcelable's length.
    public static <T extends Parcelable> void writeNestedParcelable(Parcel parcel, T item, int flags) {
        int dataPosition = parcel.dataPosition();
        // The 1 only reserves the slot and is overwritten with the payload byte count once the
        // item has written itself.
        parcel.writeInt(1);
        int dataPosition2 = parcel.dataPosition();
        item.writeToParcel(parcel, flags);
        int dataPosition3 = parcel.dataPosition();
        parcel.setDataPosition(dataPosition);
        parcel.writeInt(dataPosition3 - dataPosition2);
        parcel.setDataPosition(dataPosition3);
    }
}
