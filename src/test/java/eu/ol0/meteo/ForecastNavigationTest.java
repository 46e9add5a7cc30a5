package eu.ol0.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eu.ol0.framework.fragment.AFragment;
import eu.ol0.meteo.activities.ActivityMeteo;
import eu.ol0.meteo.activities.ActivityPlaces;
import eu.ol0.meteo.activities.ActivitySettings;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.data.PlaceStore;
import eu.ol0.meteo.fragments.FragmentComment;
import eu.ol0.meteo.fragments.FragmentFavPlacesList;
import eu.ol0.meteo.fragments.FragmentHelp;
import eu.ol0.meteo.fragments.FragmentRateDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import pl.meteo.ForecastServer;
import pl.mp107.eu.ol0.meteo.R;

public class ForecastNavigationTest extends AppTestBase {

    private ActivityController<ActivityMeteo> controller;
    private ActivityMeteo screen;

    private void openFavourite(String name, String... others) {
        PlaceStore store = PlaceStore.getInstance(RuntimeEnvironment.getApplication());
        waitUntil(store::isLoaded);
        store.addPlace(place(name));
        for (String other : others) {
            store.addPlace(place(other));
        }
        controller = forecast(place(name), null);
        screen = controller.get();
        settledState(screen);
    }

    private Fragment shown(Class type) {
        shadowOf(screen.getMainLooper()).idle();
        return screen.getFragmentManager().findFragmentByTag(type.getName());
    }

    private void pressVolumeUp() {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        settledState(screen);
    }

    @Test
    public void actionBarAndVolumeKeysMoveBetweenFavourites() throws Exception {
        openFavourite("Gdańsk", "Kraków", "Poznań");
        ActionBar bar = screen.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(3, bar.getNavigationItemCount());
        assertEquals(0, bar.getSelectedNavigationIndex());
        Field adapter = ActivityMeteo.class.getDeclaredField("spinnerAdapter");
        adapter.setAccessible(true);
        assertEquals("[Gdańsk, Poland]", texts(((BaseAdapter) adapter.get(screen)).getView(0, null, null)).toString());

        screen.onNavigationItemSelected(1, 1);
        settledState(screen);
        assertEquals("Kraków", screen.getTitleText());
        assertEquals(place("Kraków").hashCode(), ApplicationMeteo.getLastViewedFavHash());

        pressVolumeUp();
        assertEquals("Poznań", screen.getTitleText());
        ApplicationMeteo.setVolumeButtons(2);
        pressVolumeUp();
        assertEquals("Poznań", screen.getTitleText());
        assertEquals("OK: model COAMPS", state(screen));
        ApplicationMeteo.setVolumeButtons(1);
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("Poznań", screen.getTitleText());
    }

    @Test
    public void landscapeShowsTheButtonsAndThePlaceSpinner() {
        openFavourite("Gdańsk", "Kraków");
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(landscape);
        screen = controller.get();

        assertFalse(screen.getActionBar().isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_buttons_container).getVisibility());
        assertEquals("Gdańsk", ((TextView) screen.findViewById(R.id.textview_horiz_nav_place_title)).getText().toString());
        screen.findViewById(R.id.layout_spinner_meteo).performClick();
        shadowOf(screen.getMainLooper()).idle();
        AFragment places = (AFragment) shown(FragmentFavPlacesList.class);
        ListView list = (ListView) ((android.view.ViewGroup) places.findView(R.id.layout_list_container)).getChildAt(0);
        list.getAdapter().getView(1, null, list).performClick();
        settledState(screen);
        assertEquals("Kraków", ((TextView) screen.findViewById(R.id.textview_horiz_nav_place_title)).getText().toString());

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(portrait);
        screen = controller.get();
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.getActionBar().isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_buttons_container).getVisibility());
        shadowOf(screen).clickMenuItem(R.id.action_comment);
        assertNotNull(shown(FragmentComment.class));
        shadowOf(screen).clickMenuItem(R.id.action_places);
        assertEquals(ActivityPlaces.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        assertEquals(ActivitySettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpAndSourceShowTheirTexts() {
        openFavourite("Kraków");
        shadowOf(screen).clickMenuItem(R.id.action_help);
        assertTrue(((TextView) ((AFragment) shown(FragmentHelp.class)).findView(R.id.textview_help_content)).getText().toString().startsWith("Forecast\nThe meteogram"));
        ((AFragment) shown(FragmentHelp.class)).dismissAllowingStateLoss();

        screen.findViewById(R.id.textview_meteo_source).performClick();
        assertTrue(((TextView) ((AFragment) shown(FragmentHelp.class)).findView(R.id.textview_help_content)).getText().toString().startsWith("Forecasts: ICM"));
    }

    private String comment() {
        screen.findViewById(R.id.imagebutton_comment).performClick();
        AFragment comment = (AFragment) shown(FragmentComment.class);
        TextView text = (TextView) comment.findView(R.id.textview_comment_content);
        waitUntil(() -> !text.getText().toString().endsWith("Loading\u2026"));
        return text.getText().toString();
    }

    @Test
    public void commentLoadsFromTheServer() {
        openFavourite("Kraków");
        assertEquals("The forecaster has not written today's comment yet. Tap to try again.", comment());

        useProxy(1);
        ((AFragment) shown(FragmentComment.class)).dismissAllowingStateLoss();
        assertEquals("The comment could not be loaded. Tap to try again.", comment());

        useProxy(server.port());
        ForecastServer.setComment("Pogodnie, na wschodzie przelotne opady śniegu.");
        AFragment fragment = (AFragment) shown(FragmentComment.class);
        fragment.findView(R.id.textview_comment_content).performClick();
        TextView text = (TextView) fragment.findView(R.id.textview_comment_content);
        assertEquals("Forecaster's comment\nLoading\u2026", text.getText().toString());
        waitUntil(() -> text.getText().toString().contains("śniegu"));
        assertEquals("Forecaster's comment\n\nPogodnie, na wschodzie przelotne opady śniegu.\n\nSource: ICM, University of Warsaw (www.meteo.pl)",
                text.getText().toString());

        useProxy(1);
        fragment.dismissAllowingStateLoss();
        assertTrue(comment().contains("śniegu"));
    }

    @Test
    public void rateDialogComesAfterTenLaunchesAndTenDays() {
        openFavourite("Kraków");
        assertNull(shown(FragmentRateDialog.class));

        ApplicationMeteo.setNumLaunches(10);
        ApplicationMeteo.setInstallTime(System.currentTimeMillis() - 11 * 86400000L);
        screen = forecast(place("Kraków"), null).get();
        ((AFragment) shown(FragmentRateDialog.class)).findView(R.id.button_rate_later).performClick();
        assertEquals(0, ApplicationMeteo.getNumLaunches());
        assertFalse(ApplicationMeteo.wasRated());

        ApplicationMeteo.setNumLaunches(10);
        ApplicationMeteo.setInstallTime(System.currentTimeMillis() - 11 * 86400000L);
        screen = forecast(place("Kraków"), null).get();
        ((AFragment) shown(FragmentRateDialog.class)).findView(R.id.button_rate_no).performClick();
        assertTrue(ApplicationMeteo.wasRated());
        screen = forecast(place("Kraków"), null).get();
        assertNull(shown(FragmentRateDialog.class));

        ApplicationMeteo.setWasRated(false);
        screen = forecast(place("Kraków"), null).get();
        ((AFragment) shown(FragmentRateDialog.class)).findView(R.id.button_rate_yes).performClick();
        assertTrue(ApplicationMeteo.wasRated());
        assertEquals("market://details?id=eu.ol0.meteo", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsAndPlacesButtonsOpenThoseScreens() {
        openFavourite("Kraków");
        screen.findViewById(R.id.imagebutton_settings).performClick();
        assertEquals(ActivitySettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.imagebutton_places).performClick();
        assertEquals(ActivityPlaces.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
