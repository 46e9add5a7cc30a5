/*
 * Checks which screen the launcher start opens. On a fresh run it is the places list, with its
 * headings and a launch count of one. Once a favourite is stored and marked as last viewed, it is
 * that favourite's forecast screen. Both tests go through StartMeteo.launch, which follows the
 * launcher activity to the screen it starts.
 */
package eu.ol0.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eu.ol0.framework.datakeeper.AppContextHelper;
import eu.ol0.meteo.activities.ActivityMeteo;
import eu.ol0.meteo.activities.ActivityPlaces;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.cells.CellPlaceNormal;
import eu.ol0.meteo.data.PlaceStore;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchOpensThePlacesList() throws Exception {
        Activity screen = StartMeteo.launch();

        assertTrue(screen instanceof ActivityPlaces);
        ListView list = StartMeteo.waitForList(screen);
        // Rows 0 and 2 each hold a single text, the Location and Favourite places headings.
        assertEquals("[Location]", texts(list.getChildAt(0)).toString());
        assertEquals("[Favourite places]", texts(list.getChildAt(2)).toString());
        // The count is read after this one launch, so the test expects exactly one recorded start.
        assertEquals(1, ApplicationMeteo.getNumLaunches());
    }

    @Test
    public void launchReopensTheLastViewedFavourite() throws Exception {
        // The places and the last-viewed hash must be stored before launch, since the launched
        // screen is chosen from them.
        AppContextHelper.getInstance(RuntimeEnvironment.getApplication()).waitUntilLoaded();
        CellPlace home = new CellPlaceNormal("Home", 52.23, 21.01);
        PlaceStore.getInstance(RuntimeEnvironment.getApplication()).addPlace(home);
        PlaceStore.getInstance(RuntimeEnvironment.getApplication()).addPlace(new CellPlaceNormal("Work", 50.06, 19.94));
        // The favourite is recorded by the hashCode of the same CellPlace object that was stored,
        // so Home, not Work, must reopen.
        ApplicationMeteo.setLastViewedFavHash(home.hashCode());

        Activity screen = StartMeteo.launch();

        assertTrue(screen instanceof ActivityMeteo);
        assertEquals("Home", ((ActivityMeteo) screen).getTitleText());
    }
}
