/*
 * Tests the location row, the second row of the places list, and the distance from a fix to its
 * nearest place. The tests cover the two locate modes, a point far from every listed place,
 * network location turned off, and the row's favourite, refresh and open actions. Position comes
 * from Robolectric's shadowed LocationManager, where each test sets the last known location for
 * every provider before opening the screen. A Geocoder shadow used by one test returns whatever
 * list that test puts in its static field.
 */
package eu.ol0.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import eu.ol0.meteo.activities.ActivityMeteo;
import eu.ol0.meteo.activities.ActivityPlaces;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.data.LocationFix;
import eu.ol0.meteo.data.PlaceStore;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.mp107.eu.ol0.meteo.R;

public class LocateMeTest extends AppTestBase {

    private LocationManager locationManager;
    private Activity screen;
    private ListView list;

    /**
     * Before each test, location and the network provider are switched on; a test that needs the
     * provider off switches it off itself.
     */
    @Before
    public void location() {
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Builds a network-provider fix at the given coordinates, timed at the current wall-clock
     * time.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Gives every provider the manager reports the same fix, so the app gets this location
     * whichever provider it asks.
     */
    private void lastKnown(Location location) {
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
    }

    /**
     * Each call builds a new ActivityPlaces and waits for its list, replacing screen and list.
     */
    private void open() {
        screen = Robolectric.buildActivity(ActivityPlaces.class).setup().get();
        list = StartMeteo.waitForList(screen);
    }

    /**
     * Idles the main looper so that posted updates reach the adapter. It then renders position 1
     * fresh and joins its texts with " | ", for example "Kraków | Poland".
     */
    private String locationRow() {
        shadowOf(screen.getMainLooper()).idle();
        return String.join(" | ", texts(list.getAdapter().getView(1, null, list)));
    }

    private String locationRowOnceSettled() {
        settle();
        return locationRow();
    }

    @Test
    public void alwaysLocatesOnResumeOnDemandWaitsForATap() {
        // In the default mode the row only asks for a tap, and only the tap turns the fix into
        // Kraków.
        lastKnown(at(50.0614, 19.9366));
        open();
        assertEquals("Tap to find your location", locationRowOnceSettled());
        list.getChildAt(1).performClick();
        assertEquals("Kraków | Poland", locationRowOnceSettled());

        // setLocalizeMe(0) selects Always, the first of the choices [Always] [On demand], so the
        // reopened screen locates without a tap.
        ApplicationMeteo.setLocalizeMe(0);
        open();
        assertEquals("Kraków | Poland", locationRowOnceSettled());
    }

    /** The host's geocoder, answering what the test sets. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderAnswer {
        /**
         * Static so that a test can set it before the activity exists; it stays set for later
         * tests until changed.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    @Test
    @Config(shadows = ShadowGeocoderAnswer.class)
    public void aLocationFarFromPlacesShowsTheGeocodedName() {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality("Rozewie");
        address.setAddressLine(0, "Latarnia Morska");
        ShadowGeocoderAnswer.answer = Collections.singletonList(address);
        // At a point far from the listed places, the row shows the geocoded locality and address
        // line joined by a space.
        lastKnown(at(55.5, 17.5));
        ApplicationMeteo.setLocalizeMe(0);
        open();
        assertEquals("Rozewie Latarnia Morska", locationRowOnceSettled());

        // When the geocoder returns an empty list, the row shows "Unknown place".
        ShadowGeocoderAnswer.answer = Collections.emptyList();
        open();
        assertEquals("Unknown place", locationRowOnceSettled());
    }

    @Test
    public void withoutANetworkProviderTheRowSaysSoAndATapTriesAgain() {
        // With only the network provider switched off, the row asks for it and waits. After the
        // provider is switched back on, a tap locates again.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        lastKnown(at(50.0614, 19.9366));
        ApplicationMeteo.setLocalizeMe(0);
        open();
        assertEquals("Network location is off: turn it on and tap to try again", locationRowOnceSettled());

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        list.getChildAt(1).performClick();
        assertEquals("Kraków | Poland", locationRowOnceSettled());
    }

    @Test
    public void rowButtonsToggleTheFavouriteRefreshAndOpenTheForecast() {
        lastKnown(at(50.0614, 19.9366));
        ApplicationMeteo.setLocalizeMe(0);
        open();
        locationRowOnceSettled();

        // The home button toggles the located place as a favourite: the first tap stores Kraków,
        // the second removes it.
        list.getChildAt(1).findViewById(R.id.layout_home).performClick();
        assertEquals("Kraków", PlaceStore.getInstance(screen).getFavPlaces().get(0).getName());
        list.getChildAt(1).findViewById(R.id.layout_home).performClick();
        assertEquals(0, PlaceStore.getInstance(screen).getFavPlaces().size());

        // The refresh button reads the newly set last known location and shows Gdańsk.
        lastKnown(at(54.3520, 18.6466));
        list.getChildAt(1).findViewById(R.id.layout_refresh).performClick();
        assertEquals("Gdańsk | Poland", locationRowOnceSettled());

        // A tap on the row itself starts ActivityMeteo.
        list.getChildAt(1).performClick();
        assertEquals(ActivityMeteo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void distanceToTheNearestPlace() {
        CellPlace krakow = place("Kraków");
        // 0.009 degrees of latitude is about 1000 m (0.009 × about 111 km per degree ≈ 999 m). The
        // test allows 30 m of error and shows the actual distance in the failure message.
        LocationFix fix = new LocationFix(at(krakow.getLatitude() + 0.009, krakow.getLongitude()));
        fix.nearestPlace = krakow;
        assertTrue(String.valueOf(fix.distanceMeters()), Math.abs(fix.distanceMeters() - 1000) < 30);
    }
}
