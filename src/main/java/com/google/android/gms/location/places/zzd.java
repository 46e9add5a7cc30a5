/*
 * Converts zzc to and from a Parcel under numbers 1, 2, 3 and 1000. Q collects two ints, a
 * PlaceFilter and the version into locals, and it constructs zzc only when reading stopped exactly
 * at end. a writes the values from do_, fu, fv and bB under the matching numbers.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zza$zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class zzd implements Parcelable.Creator {
    public zzc[] bc(int size) {
        return new zzc[size];
    }

    public zzc Q(Parcel parcel) {
        PlaceFilter placeFilter = null;
        int first = 0;
        int end = zza.i(parcel);
        // Starts at -1 rather than 0, so a parcel with no entry 2 yields a zzc whose second value
        // is -1, while first defaults to 0.
        int second = -1;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = zza.h(parcel);
            switch (zza.F(header)) {
                case 1:
                    first = zza.e(parcel, header);
                    break;
                case 2:
                    second = zza.e(parcel, header);
                    break;
                case 3:
                    // The nested filter is rebuilt through PlaceFilter.CREATOR, the same creator
                    // zzg uses for its entry 2.
                    placeFilter = (PlaceFilter) zza.a(parcel, header, PlaceFilter.CREATOR);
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
            return new zzc(versionCode, first, second, placeFilter);
        }
        throw new zza$zza("Overread allowed size end=" + end, parcel);
    }

    public Object[] newArray(int size) {
        return bc(size);
    }

    public Object createFromParcel(Parcel parcel) {
        return Q(parcel);
    }

    static void a(zzc object, Parcel parcel, int flags) {
        int j = zzb.j(parcel);
        zzb.c(parcel, 1, object.do_());
        zzb.c(parcel, 1000, object.bB());
        zzb.c(parcel, 2, object.fu());
        zzb.a(parcel, 3, object.fv(), flags, false);
        zzb.r(parcel, j);
    }
}
