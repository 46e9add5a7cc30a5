package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

/**
 * Stand-in for Google Play Services' SafeParcel read error.
 */
public class zza$zza extends RuntimeException {

    public zza$zza(String message, Parcel parcel) {
        super(message + " (parcel position " + parcel.dataPosition() + ", size " + parcel.dataSize() + ")");
    }
}
