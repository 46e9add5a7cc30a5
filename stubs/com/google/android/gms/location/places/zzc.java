/*
 * Holds a version code, two ints and a place filter behind short getters, and its writeToParcel
 * passes itself, the parcel and the flags to zzd.a.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Stand-in for Google Play Services' place request of two numbers and a filter; parcelled by
 * the app's {@link zzd}.
 */
public class zzc implements SafeParcelable {

    public static final zzd CREATOR = new zzd();

    private final int versionCode;
    private final int first;
    private final int second;
    private final PlaceFilter filter;

    zzc(int versionCode, int first, int second, PlaceFilter filter) {
        this.versionCode = versionCode;
        this.first = first;
        this.second = second;
        this.filter = filter;
    }

    public int do_() {
        return first;
    }

    public int bB() {
        return versionCode;
    }

    public int fu() {
        return second;
    }

    public PlaceFilter fv() {
        return filter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        zzd.a(this, parcel, flags);
    }
}
