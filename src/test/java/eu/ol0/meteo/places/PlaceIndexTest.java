/*
 * Checks the loaded place index. It must hold 40000 places, each within latitude 44.0 to 76.767
 * and longitude 9.0 to 41.767, and each with a non-empty powiat name.
 */
package eu.ol0.meteo.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eu.ol0.meteo.AppTestBase;
import eu.ol0.meteo.cells.CellPlace;

import java.util.List;

public class PlaceIndexTest extends AppTestBase {

    private PlaceIndex index;

    @Before
    public void load() {
        index = PlaceIndex.getInstance(RuntimeEnvironment.getApplication());
        // The index is polled until it reports loaded, before any test reads it.
        waitUntil(index::isLoaded);
    }

    @Test
    public void databaseHolds40000PlacesWithTheirCoordinatesAndCountries() {
        List places = index.getPlaces();
        assertEquals(40000, places.size());
        for (Object item : places) {
            CellPlace place = (CellPlace) item;
            // Each assert passes the place name as its message, so a failure names the offending
            // place.
            assertTrue(place.mName, place.getLatitude() >= 44.0 && place.getLatitude() <= 76.767);
            assertTrue(place.mName, place.getLongitude() >= 9.0 && place.getLongitude() <= 41.767);
            assertTrue(place.mName, place.getPowiatName(RuntimeEnvironment.getApplication()).length() > 0);
        }
    }
}
