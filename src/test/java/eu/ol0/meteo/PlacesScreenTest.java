/*
 * Tests the places screen: the full list, prefix search, a search typed while places still load,
 * section jumps, favourites that outlive a restart, renaming, the more-info dialog and the intents
 * that taps start. The list always has five rows before the 40000 places. Rows 3 and 4 hold
 * favourites in the restart test, and row 5 then reads "All places". Helpers read a row in one of
 * two ways: rowTexts renders a position fresh through the adapter, while row returns a view
 * currently on screen so that its buttons can be clicked.
 */
package eu.ol0.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eu.ol0.framework.datakeeper.ViewBinder;
import eu.ol0.framework.fragment.AFragment;
import eu.ol0.meteo.activities.ActivityMeteo;
import eu.ol0.meteo.activities.ActivityPlaces;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.cells.CellPlaceNormal;
import eu.ol0.meteo.data.DataEvent;
import eu.ol0.meteo.data.ForecastInfo;
import eu.ol0.meteo.data.PlaceStore;
import eu.ol0.meteo.fragments.FragmentMoreInfo;
import eu.ol0.meteo.fragments.FragmentNameEdit;
import eu.ol0.meteo.places.PlaceIndex;
import eu.ol0.meteo.serial.FavPlace;

import java.lang.reflect.Field;
import java.util.List;

import pl.mp107.eu.ol0.meteo.R;

public class PlacesScreenTest extends AppTestBase {

    private ActivityController<ActivityPlaces> controller;
    private Activity screen;
    private ListView list;

    /**
     * Waits for both the list and the PlaceStore to load, so favourites are in place before a test
     * reads rows.
     */
    private void open() {
        controller = Robolectric.buildActivity(ActivityPlaces.class).setup();
        screen = controller.get();
        list = StartMeteo.waitForList(screen);
        waitUntil(() -> PlaceStore.getInstance(screen).isLoaded());
    }

    /**
     * Setting the text starts filtering. The helper then waits until the first text of row 0 has
     * no "?", which the tests take as the sign that results are shown.
     */
    private void type(String text) {
        ((EditText) screen.findViewById(R.id.edittext_place_filter)).setText(text);
        waitUntil(() -> !rowTexts(0).get(0).contains("?"));
    }

    private List<String> rowTexts(int position) {
        shadowOf(screen.getMainLooper()).idle();
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The row of the list now on screen that shows the name. */
    private View row(String name) {
        shadowOf(screen.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // Fails with the name when no child shows it; only rows currently on screen are children,
        // so a scrolled-away row is not found.
        throw new AssertionError(name + " not on screen");
    }

    /**
     * Dialogs are found by their class-name tag. The looper is idled first so that a dialog opened
     * just before is committed.
     */
    private AFragment dialog(Class type) {
        shadowOf(screen.getMainLooper()).idle();
        return (AFragment) screen.getFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void listShowsAllPlacesInOrder() {
        open();

        // Five rows come before the 40000 places.
        assertEquals(5 + 40000, list.getAdapter().getCount());
        assertEquals("[Aabenraa, Denmark]", rowTexts(6).toString());
        List<String> sections = java.util.Arrays.asList(screen.getResources().getStringArray(R.array.LETTERS_SECTIONS));
        // Starting at section 1, each place's initial must sit at or after the previous initial in
        // LETTERS_SECTIONS. An initial missing from the array gives -1 and fails the check. Ending
        // on the last section shows that the list reaches the final letter.
        int section = 1;
        for (int i = 5; i < list.getAdapter().getCount(); i++) {
            String initial = ((CellPlace) list.getAdapter().getItem(i)).mName.substring(0, 1);
            assertTrue(initial + " after " + sections.get(section), sections.indexOf(initial) >= section);
            section = sections.indexOf(initial);
        }
        assertEquals(sections.size() - 1, section);

        // Detaching and reattaching the places fragment rebuilds its list, which must come back
        // with every row.
        Fragment places = screen.getFragmentManager().getFragments().get(0);
        screen.getFragmentManager().beginTransaction().detach(places).commitNow();
        screen.getFragmentManager().beginTransaction().attach(places).commitNow();
        assertEquals(5 + 40000, StartMeteo.waitForList(screen).getAdapter().getCount());
    }

    @Test
    public void searchShowsTheMatchingPlacesAndClearBringsAllBack() {
        open();

        type("krakow");
        row("Kraków");
        // Row 0 is the header with the number found, so the matches are the count minus one.
        int found = list.getAdapter().getCount() - 1;
        assertEquals("[Places found: " + found + "]", rowTexts(0).toString());
        for (int i = 1; i <= found; i++) {
            String name = ((CellPlace) list.getAdapter().getItem(i)).mName;
            // Lower-casing and turning ó into o folds "Kraków" so it can be compared with the
            // typed "krakow".
            assertTrue(name, name.toLowerCase().replace('ó', 'o').startsWith("krakow"));
        }

        // Rotating recreates the activity. Afterwards there must be exactly one fragment, the same
        // filter text and the same number of results.
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(landscape);
        screen = controller.get();
        assertEquals(1, screen.getFragmentManager().getFragments().size());
        assertEquals("krakow", ((EditText) screen.findViewById(R.id.edittext_place_filter)).getText().toString());
        assertEquals("[Places found: " + found + "]", rowTexts(0).toString());

        // When nothing matches, row 1 carries the message naming the typed text.
        type("qxqx");
        assertEquals("[No place starts with \"qxqx\".]", rowTexts(1).toString());
        // Typing "zywiec" finds Żywiec, so plain letters match their accented forms.
        type("zywiec");
        row("Żywiec");

        // Clearing empties the filter and brings back the full list, with the Location header in
        // row 0.
        screen.findViewById(R.id.imagebutton_clear_filter).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.edittext_place_filter)).getText().toString());
        assertEquals("[Location]", rowTexts(0).toString());
        assertEquals(5 + 40000, list.getAdapter().getCount());
    }

    @Test
    public void aSearchTypedWhileThePlacesLoadRunsOnceTheyAreLoaded() throws Exception {
        // Waits for the index first, then forces the private static loading flag to true so that
        // the activity opens and takes the typed text while loading appears in progress. The flag
        // is reset in finally.
        waitUntil(PlaceIndex.getInstance(RuntimeEnvironment.getApplication())::isLoaded);
        Field loading = PlaceIndex.class.getDeclaredField("loading");
        loading.setAccessible(true);
        loading.set(null, true);
        try {
            screen = Robolectric.buildActivity(ActivityPlaces.class).setup().get();
            list = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.layout_list_container)).getChildAt(0);
            ((EditText) screen.findViewById(R.id.edittext_place_filter)).setText("krakow");
        } finally {
            loading.set(null, false);
        }
        // The search typed during loading only shows results after PLACES_DB_LOADED is dispatched.
        ViewBinder.getInstance().dispatch(DataEvent.PLACES_DB_LOADED);
        waitUntil(() -> !rowTexts(0).get(0).contains("?"));
        row("Kraków");
    }

    @Test
    public void sectionLetterJumpsToTheFirstPlaceWithThatInitial() {
        open();
        SectionIndexer indexer = (SectionIndexer) list.getAdapter();
        Object[] sections = indexer.getSections();

        // For each section from 1 on, the place at its position starts with the section letter.
        // The item before it is not a place with that letter, and the position maps back to the
        // same section.
        for (int section = 1; section < sections.length; section++) {
            int position = indexer.getPositionForSection(section);
            assertTrue(((CellPlace) list.getAdapter().getItem(position)).mName.startsWith((String) sections[section]));
            Object before = list.getAdapter().getItem(position - 1);
            assertFalse(before instanceof CellPlace && ((CellPlace) before).mName.startsWith((String) sections[section]));
            assertEquals(section, indexer.getSectionForPosition(position));
        }
        // The last row belongs to the last section.
        assertEquals(sections.length - 1, indexer.getSectionForPosition(list.getAdapter().getCount() - 1));
    }

    @Test
    public void starAddsAndRemovesFavouritesThatSurviveARestart() throws Exception {
        open();
        type("gdansk");
        // Each tap on the star toggles the favourite; Łódź is tapped twice and ends unstarred,
        // leaving 2 favourites.
        row("Gdańsk").findViewById(R.id.layout_favorite).performClick();
        type("krakow");
        row("Kraków").findViewById(R.id.layout_favorite).performClick();
        type("lodz");
        row("Łódź").findViewById(R.id.layout_favorite).performClick();
        row("Łódź").findViewById(R.id.layout_favorite).performClick();

        assertEquals(2, ApplicationMeteo.getNumFavs());
        type("");
        assertEquals("[Gdańsk, Poland]", rowTexts(3).toString());
        assertEquals("[Kraków, Poland]", rowTexts(4).toString());

        // Settling and then dropping the singletons makes the reopened screen load favourites
        // again from storage.
        settle();
        dropSingletons();
        open();
        assertEquals("[Gdańsk, Poland]", rowTexts(3).toString());
        assertEquals("[Kraków, Poland]", rowTexts(4).toString());
        assertEquals("[All places]", rowTexts(5).toString());
    }

    @Test
    public void renameReplacesACustomFavourite() {
        PlaceStore.getInstance(RuntimeEnvironment.getApplication()).addPlace(new CellPlaceNormal("Somewhere", 52.1, 21.2));
        open();
        // Child 6 keeps its edit-name icon hidden, while the custom favourite's row shows one that
        // the test taps.
        assertEquals(View.GONE, list.getChildAt(6).findViewById(R.id.imageview_edit_name).getVisibility());

        row("Somewhere").findViewById(R.id.imageview_edit_name).performClick();
        AFragment edit = dialog(FragmentNameEdit.class);
        ((EditText) edit.findView(R.id.edittext_name)).setText("Home");
        edit.findView(R.id.button_ok).performClick();

        // Renaming replaces the favourite instead of adding one: there is still one favourite, it
        // has the new name and it keeps latitude 52.1.
        List<FavPlace> favourites = PlaceStore.getInstance(screen).getFavPlaces();
        assertEquals(1, favourites.size());
        assertEquals("Home", favourites.get(0).getName());
        assertEquals(52.1, favourites.get(0).getCustomLatitude(), 0);
        assertEquals("[Home]", rowTexts(3).toString());
    }

    @Test
    public void moreInfoShowsThePlaceAndItsMap() {
        open();
        type("krakow");
        row("Kraków").findViewById(R.id.imageview_more_info).performClick();
        AFragment info = dialog(FragmentMoreInfo.class);

        // The dialog lists the name, country, coordinates rounded to three decimals and the map
        // button. The map intent is ACTION_VIEW with a geo: URI.
        assertEquals("[Kraków, Poland, Latitude: 50.061, Longitude: 19.937, Show on map]", texts(info.getView()).toString());
        info.findView(R.id.button_show_on_map).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:50.06"));
    }

    @Test
    public void tappingAPlaceOpensItsForecast() {
        open();
        type("krakow");
        row("Kraków").performClick();
        // A place that is not a favourite opens the forecast with only the place extra. Once it is
        // starred, the intent also carries its stored ForecastInfo.
        Intent forecast = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMeteo.class.getName(), forecast.getComponent().getClassName());
        assertEquals("Kraków", ((CellPlace) forecast.getSerializableExtra("ActivityMeteo.CellPlace")).mName);
        assertFalse(forecast.hasExtra("ActivityMeteoFS.MeteoInfo"));

        row("Kraków").findViewById(R.id.layout_favorite).performClick();
        row("Kraków").performClick();
        forecast = shadowOf(screen).getNextStartedActivity();
        assertNotNull((ForecastInfo) forecast.getSerializableExtra("ActivityMeteoFS.MeteoInfo"));
    }
}
