/*
 * Rebuilds AddPlaceRequest objects from a Parcel and writes them back, acting as the
 * Parcelable.Creator for that type. O walks the parcel entries up to the end offset and routes
 * each one by its switch number into a local. The static a writes the same numbers (1 name, 2
 * LatLng, 3 address, 4 list, 5 text, 6 Uri, 1000 version), so the two methods must change
 * together. Fields absent from the parcel stay null, and the version stays 0.
 */
package com.google.android.gms.location.places;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza$zza;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class zza implements Parcelable.Creator {
    public AddPlaceRequest[] ba(int size) {
        return new AddPlaceRequest[size];
    }

    /**
     * Entries are dispatched by number, not by position, so they may arrive in any order; a puts
     * 1000 second, and that entry still lands in versionCode.
     */
    public AddPlaceRequest O(Parcel parcel) {
        Uri uri = null;
        int end = com.google.android.gms.common.internal.safeparcel.zza.i(parcel);
        int versionCode = 0;
        String text = null;
        ArrayList list = null;
        String address = null;
        LatLng latLng = null;
        String name = null;
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.zza.h(parcel);
            switch (com.google.android.gms.common.internal.safeparcel.zza.F(header)) {
                case 1:
                    name = com.google.android.gms.common.internal.safeparcel.zza.i(parcel, header);
                    break;
                case 2:
                    latLng = (LatLng) com.google.android.gms.common.internal.safeparcel.zza.a(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    address = com.google.android.gms.common.internal.safeparcel.zza.i(parcel, header);
                    break;
                case 4:
                    list = com.google.android.gms.common.internal.safeparcel.zza.n(parcel, header);
                    break;
                case 5:
                    text = com.google.android.gms.common.internal.safeparcel.zza.i(parcel, header);
                    break;
                case 6:
                    uri = (Uri) com.google.android.gms.common.internal.safeparcel.zza.a(parcel, header, Uri.CREATOR);
                    break;
                case 1000:
                    versionCode = com.google.android.gms.common.internal.safeparcel.zza.e(parcel, header);
                    break;
                // Any number not listed above leaves every local untouched.
                default:
                    com.google.android.gms.common.internal.safeparcel.zza.b(parcel, header);
                    break;
            }
        }
        // The loop stops once the position reaches or passes end, so anything but equality means
        // the last entry ran past end; the method then throws instead of returning a partly read
        // request.
        if (parcel.dataPosition() == end) {
            return new AddPlaceRequest(versionCode, name, latLng, address, list, text, uri);
        }
        throw new zza$zza("Overread allowed size end=" + end, parcel);
    }

    public Object[] newArray(int size) {
        return ba(size);
    }

    public Object createFromParcel(Parcel parcel) {
        return O(parcel);
    }

    /**
     * Writes numbers 1, 1000 and then 2 through 6, each matching a case in O; the value j from
     * zzb.j is passed into zzb.r after the last field, so new fields belong between those two
     * calls.
     */
    static void a(AddPlaceRequest object, Parcel parcel, int flags) {
        int j = zzb.j(parcel);
        zzb.a(parcel, 1, object.getName(), false);
        zzb.c(parcel, 1000, object.eg);
        zzb.a(parcel, 2, object.dx(), flags, false);
        zzb.a(parcel, 3, object.getAddress(), false);
        zzb.a(parcel, 4, object.dv(), false);
        zzb.a(parcel, 5, object.dB(), false);
        zzb.a(parcel, 6, object.dA(), flags, false);
        zzb.r(parcel, j);
    }
}
