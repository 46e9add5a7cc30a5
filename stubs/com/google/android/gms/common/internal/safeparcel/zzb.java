/*
 * Writes each id and size as two plain ints, a layout used only by this stub; Play Services sets
 * the upper 16 bits of the id int or packs a small fixed size into them.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Stand-in for Google Play Services' SafeParcel writer. An object is its header (20293, size)
 * and its fields; a field is its id, its size and its value. A null value is left out, or
 * written with size 0 when asked to.
 */
public final class zzb {

    static final int OBJECT_HEADER = 20293;

    /** Starts an object; returns where its fields start, for {@link #r}. */
    public static int j(Parcel parcel) {
        return begin(parcel, OBJECT_HEADER);
    }

    /** Ends the object started at <code>start</code>. */
    public static void r(Parcel parcel, int start) {
        end(parcel, start);
    }

    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void end(Parcel parcel, int start) {
        int position = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(position - start);
        parcel.setDataPosition(position);
    }

    private static boolean present(Parcel parcel, int id, Object value, boolean writeNull) {
        if (value == null && writeNull) {
            end(parcel, begin(parcel, id));
        }
        return value != null;
    }

    public static void a(Parcel parcel, int id, boolean value) {
        int start = begin(parcel, id);
        parcel.writeInt(value ? 1 : 0);
        end(parcel, start);
    }

    public static void c(Parcel parcel, int id, int value) {
        int start = begin(parcel, id);
        parcel.writeInt(value);
        end(parcel, start);
    }

    public static void a(Parcel parcel, int id, long value) {
        int start = begin(parcel, id);
        parcel.writeLong(value);
        end(parcel, start);
    }

    public static void a(Parcel parcel, int id, String value, boolean writeNull) {
        if (present(parcel, id, value, writeNull)) {
            int start = begin(parcel, id);
            parcel.writeString(value);
            end(parcel, start);
        }
    }

    public static void a(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (present(parcel, id, value, writeNull)) {
            int start = begin(parcel, id);
            value.writeToParcel(parcel, flags);
            end(parcel, start);
        }
    }

    public static void a(Parcel parcel, int id, List<Integer> values, boolean writeNull) {
        if (present(parcel, id, values, writeNull)) {
            int start = begin(parcel, id);
            parcel.writeInt(values.size());
            for (Integer value : values) {
                parcel.writeInt(value);
            }
            end(parcel, start);
        }
    }

    public static void b(Parcel parcel, int id, List<String> values, boolean writeNull) {
        if (present(parcel, id, values, writeNull)) {
            int start = begin(parcel, id);
            parcel.writeStringList(values);
            end(parcel, start);
        }
    }

    public static <T extends Parcelable> void c(Parcel parcel, int id, List<T> values, boolean writeNull) {
        if (present(parcel, id, values, writeNull)) {
            int start = begin(parcel, id);
            parcel.writeTypedList(values);
            end(parcel, start);
        }
    }
}
