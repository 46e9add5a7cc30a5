/*
 * Reverse-geocodes one location fix off the UI thread and reports the result through ViewBinder
 * events. start spawns a minimum-priority thread whose GeocodingRunner calls geocode. geocode asks
 * the platform Geocoder for at most one address. If that address has a locality, it dispatches a
 * GeocodedPlace carrying the original fix; otherwise it dispatches the bare fix with a failure
 * event.
 */
package eu.ol0.meteo.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import eu.ol0.framework.datakeeper.ViewBinder;

import java.util.List;

public class GeocodingTask {

    private Context mContext;
    private LocationFix location;
    private Thread thread;

    public GeocodingTask(Context context, LocationFix location) {
        this.location = location;
        mContext = context;
    }

    public void start() {
        thread = new Thread(new GeocodingRunner(this));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    final void geocode() {

        final Geocoder geocoder = new Geocoder(mContext);
        try {
            List<Address> addresses = geocoder.getFromLocation(
                    location.latitude, location.longitude, 1);
            if (addresses != null && addresses.size() >= 1) {
                Address address = addresses.get(0);
                // An address without a locality counts as a failure even when it has address
                // lines.
                if (address.getLocality() != null) {
                    String streetAddress = address.getAddressLine(0);
                    String locality = address.getLocality();
                    String name = locality;
                    if (streetAddress != null) {
                        // Example: locality "A" and first address line "B 1" give the name "A B
                        // 1"; with no address line, the name is just "A".
                        name = locality + " " + streetAddress;
                    }
                    GeocodedPlace place = new GeocodedPlace(location, name);
                    ViewBinder.getInstance().dispatchTo(place, DataEvent.LOCATION_GEOCODING_SUCCESS);
                    return;
                }
            }
            ViewBinder.getInstance().dispatchTo(location, DataEvent.LOCATION_GEOCODING_FAILED);
        } catch (Exception e) {
            ViewBinder.getInstance().dispatchTo(location, DataEvent.LOCATION_GEOCODING_FAILED);
        }
    }
}
