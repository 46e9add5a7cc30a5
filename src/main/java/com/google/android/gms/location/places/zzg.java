/*
 * Creates zzf instances from a Parcel and writes them out. S seeds defaults (one hour from zzf.qb,
 * priority 102 and expiry Long.MAX_VALUE), then overwrites each one whose number appears: 2
 * filter, 3 interval, 4 priority, 5 expiry, 1000 version. a writes all five through the zzf
 * getters.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zza$zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class zzg implements Parcelable.Creator {
    public zzf[] be(int size) {
        return new zzf[size];
    }

    public zzf S(Parcel parcel) {
        PlaceFilter placeFilter = null;
        int versionCode = 0;
        int end = zza.i(parcel);
        long interval = zzf.qb;
        // With this default, a parcel with no entry 5 gives a request whose expiry is the largest
        // long.
        long expireAt = Long.MAX_VALUE;
        int priority = 102;
        while (parcel.dataPosition() < end) {
            int header = zza.h(parcel);
            switch (zza.F(header)) {
                case 1000:
                    versionCode = zza.e(parcel, header);
                    break;
                case 2:
                    placeFilter = (PlaceFilter) zza.a(parcel, header, PlaceFilter.CREATOR);
                    break;
                case 3:
                    // Entries 3 and 5 are both read through zza.f, matching the writer's zzb.a
                    // calls with the long values from fw and dn.
                    interval = zza.f(parcel, header);
                    break;
                case 4:
                    priority = zza.e(parcel, header);
                    break;
                case 5:
                    expireAt = zza.f(parcel, header);
                    break;
                default:
                    zza.b(parcel, header);
                    break;
            }
        }
        // After the loop the position is at least end; only an exact match builds the request, and
        // a larger position throws.
        if (parcel.dataPosition() == end) {
            return new zzf(versionCode, placeFilter, interval, priority, expireAt);
        }
        throw new zza$zza("Overread allowed size end=" + end, parcel);
    }

    public Object[] newArray(int size) {
        return be(size);
    }

    public Object createFromParcel(Parcel parcel) {
        return S(parcel);
    }

    static void a(zzf object, Parcel parcel, int flags) {
        int j = zzb.j(parcel);
        zzb.c(parcel, 1000, object.eg);
        zzb.a(parcel, 2, object.fv(), flags, false);
        zzb.a(parcel, 3, object.fw());
        zzb.c(parcel, 4, object.getPriority());
        zzb.a(parcel, 5, object.dn());
        zzb.r(parcel, j);
    }
}
