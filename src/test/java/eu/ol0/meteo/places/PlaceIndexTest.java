package eu.ol0.meteo.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eu.ol0.framework.datakeeper.FragmentListener;
import eu.ol0.framework.datakeeper.ViewBinder;
import eu.ol0.meteo.AppTestBase;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.data.DataEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaceIndexTest extends AppTestBase {

    private PlaceIndex index;
    private FilterResult result;

    private final FragmentListener listener = new FragmentListener() {
        @Override
        public void onEvent(Object data, Enum event) {
            result = (FilterResult) data;
        }

        @Override
        public Enum[] getEventTypes() {
            return new Enum[] { DataEvent.PLACES_FILTER_FINISHED };
        }
    };

    @Before
    public void load() {
        index = PlaceIndex.getInstance(RuntimeEnvironment.getApplication());
        waitUntil(index::isLoaded);
        ViewBinder.getInstance().register(listener);
    }

    private List<String> filtered(String query) {
        result = null;
        index.filter(query);
        waitUntil(() -> result != null);
        List<String> names = new ArrayList<String>();
        for (Object place : result.places) {
            names.add(((CellPlace) place).mName);
        }
        return names;
    }

    private List<String> startingWith(String query) {
        List<String> names = new ArrayList<String>();
        for (Object place : index.getPlaces()) {
            if (index.getSortKey(((CellPlace) place).mName).startsWith(query)) {
                names.add(((CellPlace) place).mName);
            }
        }
        return names;
    }

    @Test
    public void databaseHolds40000PlacesWithTheirCoordinatesAndCountries() {
        List places = index.getPlaces();
        assertEquals(40000, places.size());
        for (Object item : places) {
            CellPlace place = (CellPlace) item;
            assertTrue(place.mName, place.getLatitude() >= 44.0 && place.getLatitude() <= 76.767);
            assertTrue(place.mName, place.getLongitude() >= 9.0 && place.getLongitude() <= 41.767);
            assertTrue(place.mName, place.getPowiatName(RuntimeEnvironment.getApplication()).length() > 0);
        }
    }

    @Test
    public void filterGivesExactlyThePlacesStartingWithTheQuery() {
        assertEquals(Arrays.asList("Żyrardów"), filtered("zyrardow"));
        assertEquals(new ArrayList<String>(), filtered("qxqx"));
        List<String> many = filtered("nowa");
        assertEquals(13, many.size());
        assertEquals(startingWith("nowa"), many);
        assertEquals(startingWith("b"), filtered("b"));
    }

    @Test
    public void findIndexByLetterGivesTheFirstPlaceOfTheLetter() {
        assertEquals(0, index.findIndexByLetter('A'));
        int first = index.findIndexByLetter('\u0141');
        assertTrue(((CellPlace) index.getPlaces().get(first)).mName.startsWith("\u0141"));
        assertTrue(((CellPlace) index.getPlaces().get(first - 1)).mName.startsWith("L"));
    }
}
