package com.google.android.gms.location.places;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.zzw;

/**
 * Stand-in for Google Play Services' user data item of a place filter (a type name and its
 * number); parcelled by the app's {@link zzk}.
 */
public final class zzj implements SafeParcelable {

    public static final zzk CREATOR = new zzk();

    final int eg;
    final String qo;
    final int qp;

    public zzj(int versionCode, String type, int value) {
        this.eg = versionCode;
        this.qo = type;
        this.qp = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        zzk.a(this, parcel, flags);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof zzj && eg == ((zzj) o).eg && qp == ((zzj) o).qp && zzw.a(qo, ((zzj) o).qo);
    }

    @Override
    public int hashCode() {
        return zzw.hashCode(eg, qo, qp);
    }
}
