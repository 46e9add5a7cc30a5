/*
 * Checks how PlaceStore.findFavPlace matches a queried place against stored favourites. Custom
 * places match by coordinates; listed places match by their country and data values, under a rule
 * that depends on the type byte.
 */
package eu.ol0.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.cells.CellPlaceLowHeap;
import eu.ol0.meteo.cells.CellPlaceNormal;
import eu.ol0.meteo.data.PlaceStore;

import java.util.Arrays;

public class PlaceStoreTest extends AppTestBase {

    /**
     * Builds a listed place at zero coordinates, so only name, country, data and type differ
     * between queries.
     */
    private static CellPlace listed(String name, int country, int data, int type) {
        return new CellPlaceLowHeap(name, (short) 0, (short) 0, (short) country, data, (byte) type);
    }

    @Test
    public void findFavPlaceMatchesEachPlaceTypeByItsRule() {
        PlaceStore store = PlaceStore.getInstance(RuntimeEnvironment.getApplication());
        waitUntil(store::isLoaded);
        store.addPlaces(Arrays.asList(new CellPlaceNormal("Cabin", 49.3, 19.9), listed("Zakopane", 19, 111, 1),
                listed("Kraków", 304 + 19, 222, 3)), false);

        // A custom place matches on coordinates whatever its name; a latitude 0.1 away gives no
        // match.
        assertEquals("Cabin", store.findFavPlace(new CellPlaceNormal("Other name", 49.3, 19.9)).getName());
        assertNull(store.findFavPlace(new CellPlaceNormal("Cabin", 49.4, 19.9)));
        // Zakopane was stored with type 1. A query with other data still finds it, but a country
        // value one higher does not.
        assertEquals("Zakopane", store.findFavPlace(listed("Zakopane", 304 + 19, 999, 3)).getName());
        assertNull(store.findFavPlace(listed("Zakopane", 304 + 20, 111, 3)));
        // Kraków was stored with type 3. Data 223 instead of 222 misses, yet a query with data 0
        // and type 0 finds it.
        assertEquals("Kraków", store.findFavPlace(listed("Kraków", 304 + 19, 222, 3)).getName());
        assertNull(store.findFavPlace(listed("Kraków", 304 + 19, 223, 3)));
        assertEquals("Kraków", store.findFavPlace(listed("Kraków", 304 + 19, 0, 0)).getName());
    }
}
