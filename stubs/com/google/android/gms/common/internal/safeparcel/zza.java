/*
 * Reads what zzb writes, with the id and the size as two ints, unlike Play Services, which packs a
 * small size into the upper 16 bits of the header.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stand-in for Google Play Services' SafeParcel reader: reads what {@link zzb} writes. A field
 * of size 0 is null.
 */
public final class zza {

    /** Reads an object's header; returns where the object ends. */
    public static int i(Parcel parcel) {
        int header = parcel.readInt();
        int size = parcel.readInt();
        if (header != zzb.OBJECT_HEADER) {
            throw new zza$zza("Expected object header, got " + header, parcel);
        }
        return parcel.dataPosition() + size;
    }

    /** Reads a field's header. */
    public static int h(Parcel parcel) {
        return parcel.readInt();
    }

    /** The field id of a header. */
    public static int F(int header) {
        return header;
    }

    /** Skips the field. */
    public static void b(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static boolean c(Parcel parcel, int header) {
        // The size is skipped unchecked here, while Play Services throws when it differs from the
        // value's width.
        parcel.readInt();
        return parcel.readInt() != 0;
    }

    public static int e(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt();
    }

    public static long f(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readLong();
    }

    public static String i(Parcel parcel, int header) {
        return parcel.readInt() == 0 ? null : parcel.readString();
    }

    public static <T> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static ArrayList<Integer> n(Parcel parcel, int header) {
        if (parcel.readInt() == 0) {
            return null;
        }
        ArrayList<Integer> values = new ArrayList<Integer>();
        for (int count = parcel.readInt(); count > 0; count--) {
            values.add(parcel.readInt());
        }
        return values;
    }

    public static ArrayList<String> o(Parcel parcel, int header) {
        return parcel.readInt() == 0 ? null : parcel.createStringArrayList();
    }

    public static <T> ArrayList<T> c(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : parcel.createTypedArrayList(creator);
    }
}
