/*
 * Acts as the Parcelable.Creator for PlaceFilter. R fills two lists, a boolean, a list of zzj
 * items and the version from entries 1, 6, 3, 4 and 1000, then hands them to the PlaceFilter
 * constructor. a writes pD, pF, pG, pH and eg under those same numbers. Neither side uses numbers
 * 2 or 5.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zza$zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

import java.util.ArrayList;

public class zze implements Parcelable.Creator {
    public PlaceFilter[] bd(int size) {
        return new PlaceFilter[size];
    }

    public PlaceFilter R(Parcel parcel) {
        ArrayList filterItems = null;
        int versionCode = 0;
        int end = zza.i(parcel);
        boolean flag = false;
        ArrayList lastList = null;
        ArrayList firstList = null;
        while (parcel.dataPosition() < end) {
            int header = zza.h(parcel);
            switch (zza.F(header)) {
                case 1:
                    firstList = zza.n(parcel, header);
                    break;
                case 3:
                    flag = zza.c(parcel, header);
                    break;
                case 4:
                    // Elements are rebuilt with zzj.CREATOR, which pairs with the zzb.c call on
                    // entry 4 in a.
                    filterItems = zza.c(parcel, header, zzj.CREATOR);
                    break;
                case 6:
                    // Entry 6 is read with zza.o while entry 1 uses zza.n, mirroring the writer's
                    // zzb.b and zzb.a calls for those two lists.
                    lastList = zza.o(parcel, header);
                    break;
                case 1000:
                    versionCode = zza.e(parcel, header);
                    break;
                default:
                    zza.b(parcel, header);
                    break;
            }
        }
        if (parcel.dataPosition() == end) {
            // Argument order here differs from read order: list 1, flag 3, list 6, then the zzj
            // items from 4.
            return new PlaceFilter(versionCode, firstList, flag, lastList, filterItems);
        }
        throw new zza$zza("Overread allowed size end=" + end, parcel);
    }

    public Object[] newArray(int size) {
        return bd(size);
    }

    public Object createFromParcel(Parcel parcel) {
        return R(parcel);
    }

    static void a(PlaceFilter object, Parcel parcel, int flags) {
        int j = zzb.j(parcel);
        zzb.a(parcel, 1, object.pD, false);
        zzb.c(parcel, 1000, object.eg);
        zzb.a(parcel, 3, object.pF);
        zzb.c(parcel, 4, object.pG, false);
        zzb.b(parcel, 6, object.pH, false);
        zzb.r(parcel, j);
    }
}
