/*
 * Holds a place request made of a filter, an interval, a priority and an expiry, and is parcelled
 * through zzg. The constructor stores values as given. zzg supplies one hour, 102 and
 * Long.MAX_VALUE when a parcel omits them, and writeToParcel routes back into zzg.a.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.zzw;

import java.util.concurrent.TimeUnit;

public final class zzf implements SafeParcelable {
    public static final zzg CREATOR;
    static final long qb;
    final int eg;
    private final PlaceFilter qc;
    private final long pi;
    private final int ph;
    private final long pe;

    static {
        // One hour in milliseconds, 3,600,000, which zzg uses as the interval when entry 3 is
        // absent.
        qb = TimeUnit.HOURS.toMillis(1);
        CREATOR = new zzg();
    }

    public zzf(int versionCode, PlaceFilter filter, long interval, int priority, long expireAt) {
        this.eg = versionCode;
        this.qc = filter;
        this.pi = interval;
        this.ph = priority;
        this.pe = expireAt;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Compares filter, interval, priority and expiry but not the version eg, so two requests that
     * differ only in version are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof zzf)) {
            return false;
        }
        zzf placeRequest = (zzf) obj;
        return zzw.a(this.qc, placeRequest.qc) && this.pi == placeRequest.pi && this.ph == placeRequest.ph && this.pe == placeRequest.pe;
    }

    public PlaceFilter fv() {
        return this.qc;
    }

    public long fw() {
        return this.pi;
    }

    public int getPriority() {
        return this.ph;
    }

    public long dn() {
        return this.pe;
    }

    /**
     * Hashes the same four fields that equals compares, so equal requests produce equal hash
     * codes.
     */
    public int hashCode() {
        return zzw.hashCode(this.qc, Long.valueOf(this.pi), Integer.valueOf(this.ph), Long.valueOf(this.pe));
    }

    public String toString() {
        return zzw.f(this).a("filter", this.qc).a("interval", Long.valueOf(this.pi)).a("priority", Integer.valueOf(this.ph)).a("expireAt", Long.valueOf(this.pe)).toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        zzg.a(this, dest, flags);
    }
}
