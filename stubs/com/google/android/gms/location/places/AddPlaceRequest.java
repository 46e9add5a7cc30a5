/*
 * Place-to-add holder whose writeToParcel hands itself, the parcel and the flags to zza.
 */
package com.google.android.gms.location.places;

import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for Google Play Services' request to add a place; parcelled by the app's {@link zza}.
 */
public class AddPlaceRequest implements SafeParcelable {

    public static final zza CREATOR = new zza();

    final int eg;
    private final String name;
    private final LatLng latLng;
    private final String address;
    private final List<Integer> placeTypes;
    private final String phoneNumber;
    private final Uri websiteUri;

    AddPlaceRequest(int versionCode, String name, LatLng latLng, String address, List<Integer> placeTypes,
            String phoneNumber, Uri websiteUri) {
        this.eg = versionCode;
        this.name = name;
        this.latLng = latLng;
        this.address = address;
        this.placeTypes = placeTypes;
        this.phoneNumber = phoneNumber;
        this.websiteUri = websiteUri;
    }

    public String getName() {
        return name;
    }

    public LatLng dx() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }

    public List<Integer> dv() {
        return placeTypes;
    }

    public String dB() {
        return phoneNumber;
    }

    public Uri dA() {
        return websiteUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        zza.a(this, parcel, flags);
    }
}
