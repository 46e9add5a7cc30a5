/*
 * Place filter whose equals and hashCode use version, open-now flag, types, user data items and
 * ids.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.zzw;

import java.util.List;

/**
 * Stand-in for Google Play Services' place filter (place types, open now, user data items,
 * place ids); parcelled by the app's {@link zze}.
 */
public final class PlaceFilter implements SafeParcelable {

    public static final zze CREATOR = new zze();

    final int eg;
    final List<Integer> pD;
    final boolean pF;
    final List<zzj> pG;
    final List<String> pH;

    public PlaceFilter(int versionCode, List<Integer> placeTypes, boolean openNow, List<String> placeIds,
            List<zzj> userDataItems) {
        this.eg = versionCode;
        this.pD = placeTypes;
        this.pF = openNow;
        this.pH = placeIds;
        this.pG = userDataItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        zze.a(this, parcel, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlaceFilter)) {
            return false;
        }
        PlaceFilter other = (PlaceFilter) o;
        return eg == other.eg && pF == other.pF && zzw.a(pD, other.pD) && zzw.a(pG, other.pG) && zzw.a(pH, other.pH);
    }

    @Override
    public int hashCode() {
        return zzw.hashCode(eg, pD, pF, pG, pH);
    }
}
