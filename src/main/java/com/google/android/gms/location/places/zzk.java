/*
 * Converts zzj objects to and from a Parcel in a field-tagged layout, where id 1 holds a string,
 * id 2 an int and id 1000 a version code. The writer opens a block with zzb.j and closes it with
 * zzb.r at the returned start. The reader walks field headers until the block end. The
 * Parcelable.Creator methods delegate to T and bf.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zza$zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class zzk implements Parcelable.Creator<zzj> {
    public zzk() {
    }

    static void a(zzj value, Parcel parcel, int flags) {
        int start = zzb.j(parcel);
        zzb.a(parcel, 1, value.qo, false);
        zzb.c(parcel, 1000, value.eg);
        zzb.c(parcel, 2, value.qp);
        zzb.r(parcel, start);
    }

    public zzj T(Parcel parcel) {
        int end = zza.i(parcel);
        int intValue = 0;
        String stringValue = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = zza.h(parcel);
            switch (zza.F(header)) {
                case 1:
                    stringValue = zza.i(parcel, header);
                    break;
                case 2:
                    intValue = zza.e(parcel, header);
                    break;
                case 1000:
                    versionCode = zza.e(parcel, header);
                    break;
                // Headers with any other id are skipped, so extra fields do not stop the read.
                default:
                    zza.b(parcel, header);
            }
        }

        // Ending past the block end means a field overran its bounds.
        if (parcel.dataPosition() != end) {
            throw new zza$zza("Overread allowed size end=" + end, parcel);
        } else {
            // Fields absent from the parcel keep their defaults: 0 for the ints and null for the
            // string.
            return new zzj(versionCode, stringValue, intValue);
        }
    }

    public zzj[] bf(int size) {
        return new zzj[size];
    }

    @Override
    public zzj createFromParcel(Parcel parcel) {
        return T(parcel);
    }

    @Override
    public zzj[] newArray(int size) {
        return bf(size);
    }
}
