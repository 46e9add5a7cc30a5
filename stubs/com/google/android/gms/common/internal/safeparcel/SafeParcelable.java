package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * Stand-in for Google Play Services' SafeParcelable: a Parcelable written as SafeParcel fields
 * ({@link zzb}) and read back by its creator ({@link zza}).
 */
public interface SafeParcelable extends Parcelable {
}
