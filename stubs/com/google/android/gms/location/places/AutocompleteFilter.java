/*
 * Filter holding a version, a places-only flag and place types, parcelled through zzb.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

/**
 * Stand-in for Google Play Services' autocomplete filter; parcelled by the app's {@link zzb}.
 */
public class AutocompleteFilter implements SafeParcelable {

    public static final zzb CREATOR = new zzb();

    final int eg;
    private final boolean restrictToPlaces;
    final List<Integer> pD;

    AutocompleteFilter(int versionCode, boolean restrictToPlaces, List<Integer> placeTypes) {
        this.eg = versionCode;
        this.restrictToPlaces = restrictToPlaces;
        this.pD = placeTypes;
    }

    public boolean fr() {
        return restrictToPlaces;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        zzb.a(this, parcel, flags);
    }
}
