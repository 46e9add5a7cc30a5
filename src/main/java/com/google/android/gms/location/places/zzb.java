/*
 * Serves as the Parcelable.Creator for AutocompleteFilter. P reads a boolean under number 1, a
 * list under 2 and the version under 1000, and the static a writes those same three numbers. A
 * filter read from a parcel that lacks an entry gets false, a null list or version 0.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zza$zza;

import java.util.ArrayList;

public class zzb implements Parcelable.Creator {
    public AutocompleteFilter[] bb(int size) {
        return new AutocompleteFilter[size];
    }

    /**
     * Because entries are matched by number, the reader accepts them in any order, though the
     * writer emits 1, 1000 and then 2.
     */
    public AutocompleteFilter P(Parcel parcel) {
        int versionCode = 0;
        int end = zza.i(parcel);
        ArrayList list = null;
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = zza.h(parcel);
            switch (zza.F(header)) {
                case 1:
                    flag = zza.c(parcel, header);
                    break;
                case 2:
                    list = zza.n(parcel, header);
                    break;
                case 1000:
                    versionCode = zza.e(parcel, header);
                    break;
                default:
                    zza.b(parcel, header);
                    break;
            }
        }
        // A position past end after the loop means the final entry overran the bound, which raises
        // zza$zza rather than building a filter.
        if (parcel.dataPosition() == end) {
            return new AutocompleteFilter(versionCode, flag, list);
        }
        throw new zza$zza("Overread allowed size end=" + end, parcel);
    }

    public Object[] newArray(int size) {
        return bb(size);
    }

    public Object createFromParcel(Parcel parcel) {
        return P(parcel);
    }

    static void a(AutocompleteFilter object, Parcel parcel, int flags) {
        int j = com.google.android.gms.common.internal.safeparcel.zzb.j(parcel);
        com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 1, object.fr());
        com.google.android.gms.common.internal.safeparcel.zzb.c(parcel, 1000, object.eg);
        com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 2, object.pD, false);
        com.google.android.gms.common.internal.safeparcel.zzb.r(parcel, j);
    }
}
