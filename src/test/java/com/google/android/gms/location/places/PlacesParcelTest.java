package com.google.android.gms.location.places;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlacesParcelTest {

    private static final PlaceFilter FILTER = new PlaceFilter(0, Arrays.asList(1, 34), true,
            Collections.singletonList("place-id"), Arrays.asList(new zzj(0, "user", 7), new zzj(0, "visits", 3)));

    private static Parcel written(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void requestsComeBackEqualFromAParcel() {
        AddPlaceRequest add = new AddPlaceRequest(0, "Sukiennice", new LatLng(50.0617, 19.9373), "Rynek Główny 1",
                Arrays.asList(5, 9), "+48 12 000 00 00", Uri.parse("http://sukiennice.example"));
        zzf request = new zzf(0, FILTER, 60000L, 102, 5000L);

        AddPlaceRequest read = (AddPlaceRequest) AddPlaceRequest.CREATOR.createFromParcel(written(add));
        assertEquals(Arrays.asList(0, "Sukiennice", 50.0617, 19.9373, "Rynek Główny 1", Arrays.asList(5, 9), "+48 12 000 00 00",
                Uri.parse("http://sukiennice.example")), Arrays.asList(read.eg, read.getName(), read.dx().latitude,
                read.dx().longitude, read.getAddress(), read.dv(), read.dB(), read.dA()));
        assertEquals(FILTER, PlaceFilter.CREATOR.createFromParcel(written(FILTER)));
        assertEquals(request, zzf.CREATOR.createFromParcel(written(request)));
    }
}
