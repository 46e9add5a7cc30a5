/*
 * Tests the settings screen through the dialogs of its seven settings, checking that each choice
 * is shown, kept after the singletons are reloaded, and applied where the app reads it. It also
 * covers the share, mail and rate buttons and ApplicationMeteo's rules for settings values. ROWS
 * and VALUES are parallel arrays indexed by setting number 0 to 6, so choose(i, …) and value(i)
 * refer to the same setting, in the same order as chosen below.
 */
package eu.ol0.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import eu.ol0.framework.fragment.AFragment;
import eu.ol0.meteo.activities.ActivityMeteo;
import eu.ol0.meteo.activities.ActivityPlaces;
import eu.ol0.meteo.activities.ActivitySettings;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.data.PlaceStore;
import eu.ol0.meteo.fragments.FragmentChoicesList;
import eu.ol0.meteo.serial.FavPlace;
import eu.ol0.meteo.serial.WidgetInfo;
import eu.ol0.meteo.widget.MeteoWidgetProvider;
import eu.ol0.meteo.widget.WidgetStorage;

import java.util.Locale;

import pl.mp107.eu.ol0.meteo.R;

public class SettingsTest extends AppTestBase {

    /**
     * The order must match VALUES and the chosen array below: orientation, language, zoom, volume
     * buttons, localize, model and widget refresh.
     */
    private static final int[] ROWS = { R.id.layout_setting_orientation, R.id.layout_setting_language,
            R.id.layout_setting_zoom, R.id.layout_setting_volume_buttons, R.id.layout_setting_localize_me,
            R.id.layout_setting_meteo_model, R.id.layout_setting_widget_refresh };
    private static final int[] VALUES = { R.id.textview_orientation_value, R.id.textview_language_value,
            R.id.textview_zoom_value, R.id.textview_volume_value, R.id.textview_localize_value,
            R.id.textview_meteo_model_value, R.id.textview_widget_refresh_value };

    private Activity settings;

    private void open() {
        settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    private String value(int setting) {
        return ((TextView) settings.findViewById(VALUES[setting])).getText().toString();
    }

    /** Taps the setting's row and the choice in the dialog it opens; returns the choices offered. */
    private String choose(int setting, int choice) {
        settings.findViewById(ROWS[setting]).performClick();
        shadowOf(settings.getMainLooper()).idle();
        AFragment dialog = (AFragment) settings.getFragmentManager().findFragmentByTag(FragmentChoicesList.class.getName());
        // The dialog's list is the first child of its list container.
        ListView list = (ListView) ((android.view.ViewGroup) dialog.findView(R.id.layout_list_container)).getChildAt(0);
        StringBuilder offered = new StringBuilder();
        // Renders every choice fresh through the adapter and appends its texts, giving for example
        // "[UM] [COAMPS]".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            offered.append(texts(list.getAdapter().getView(i, null, list))).append(' ');
        }
        list.getAdapter().getView(choice, null, list).performClick();
        shadowOf(settings.getMainLooper()).idle();
        // Choosing an entry must close the dialog.
        assertNull(settings.getFragmentManager().findFragmentByTag(FragmentChoicesList.class.getName()));
        return offered.toString().trim();
    }

    @Test
    public void eachSettingIsChosenShownAndKept() throws Exception {
        open();
        // choose's second argument indexes the offered choices, so choose(0, 2) picks Landscape.
        assertEquals("[Automatic] [Portrait] [Landscape]", choose(0, 2));
        assertEquals("[Automatic] [English] [Polish]", choose(1, 2));
        assertEquals("[Whole meteogram] [Fill the screen]", choose(2, 0));
        assertEquals("[Favourite places] [Volume] [Meteo model]", choose(3, 2));
        assertEquals("[Always] [On demand]", choose(4, 0));
        assertEquals("[UM] [COAMPS]", choose(5, 1));
        assertEquals("[Every 8 hours] [Every 6 hours] [Every 4 hours] [Every 2 hours] [Every hour]", choose(6, 4));
        String[] chosen = { "Landscape", "Polish", "Whole meteogram", "Meteo model", "Always", "COAMPS", "Every hour" };
        for (int setting = 0; setting < chosen.length; setting++) {
            assertEquals(chosen[setting], value(setting));
        }

        settle();
        dropSingletons();
        open();
        for (int setting = 0; setting < chosen.length; setting++) {
            assertEquals(chosen[setting], value(setting));
        }

        // Orientation 7 lies beyond the three choices and is shown as Automatic.
        ApplicationMeteo.setOrientation(7);
        open();
        assertEquals("Automatic", value(0));
    }

    @Test
    public void eachSettingTakesEffectWhereItIsRead() {
        // Adds a widget for Kraków; the test later reads the interval of the next scheduled alarm.
        int widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(MeteoWidgetProvider.class, R.layout.widget_meteo);
        PlaceStore.getInstance(RuntimeEnvironment.getApplication()).addPlace(place("Kraków"));
        WidgetStorage.getInstance(RuntimeEnvironment.getApplication())
                .addWidget(new WidgetInfo(widget, new FavPlace(place("Kraków"))));
        open();
        choose(0, 2);
        choose(1, 2);
        // Choice 1 for zoom, Fill the screen, shows up as CENTER_CROP on the meteogram image.
        choose(2, 1);
        choose(5, 1);
        choose(6, 4);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Robolectric.buildActivity(ActivityPlaces.class).setup().get().getRequestedOrientation());
        ActivityMeteo screen = forecast(place("Kraków"), null).get();
        assertEquals("OK: model COAMPS", settledState(screen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) screen.findViewById(R.id.imageview_meteo_image)).getScaleType());
        FavPlace krakow = PlaceStore.getInstance(screen).findFavPlace(place("Kraków"));
        // Choosing Polish (choice 2) is stored in the forecast info as mLang 1, and COAMPS as
        // mModel 1.
        assertEquals(1, krakow.toMeteoInfo().mLang);
        assertEquals(1, krakow.toMeteoInfo().mModel);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Every hour (choice 4) schedules the alarm at 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void shareMailAndRateOfferTheirApps() {
        open();
        // With checkActivities(true), intents that no activity resolves fail, so mail and rate
        // show toasts. With false, the started intents can be inspected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.button_mail_author).performClick();
        assertEquals("No mail app is installed", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.button_rate).performClick();
        assertEquals("No app store is installed", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        settings.findViewById(R.id.button_share_app).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Meteo: ICM"));
        settings.findViewById(R.id.button_mail_author).performClick();
        assertEquals("message/rfc822", ((Intent) shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        settings.findViewById(R.id.button_rate).performClick();
        assertEquals("market://details?id=eu.ol0.meteo", shadowOf(settings).getNextStartedActivity().getDataString());
        assertTrue(ApplicationMeteo.wasRated());
    }

    @Test
    public void settingRules() {
        // A model value above the range is read back as 1.
        ApplicationMeteo.setMeteoModel(5);
        assertEquals(1, ApplicationMeteo.getMeteoModel());

        Locale original = Locale.getDefault();
        // With the default locale Polish the app starts in Polish. Language 1 forces English,
        // language 0 follows the default locale (English here) and language 2 forces Polish.
        Locale.setDefault(new Locale("pl", "PL"));
        assertTrue(ApplicationMeteo.isPolishLanguage());
        ApplicationMeteo.setLanguage(1);
        assertFalse(ApplicationMeteo.isPolishLanguage());
        Locale.setDefault(Locale.ENGLISH);
        ApplicationMeteo.setLanguage(0);
        assertFalse(ApplicationMeteo.isPolishLanguage());
        ApplicationMeteo.setLanguage(2);
        assertTrue(ApplicationMeteo.isPolishLanguage());
        Locale.setDefault(original);

        // The default widget refresh is 4 hours.
        assertEquals(4 * 60 * 60 * 1000L, ApplicationMeteo.getWidgetRefreshMillis());
        long now = System.currentTimeMillis();
        // now − elapsedRealtime is the wall-clock moment of boot. An update stamped one second
        // after it needs no refresh; one stamped one second before it does.
        ApplicationMeteo.setLastWidgetUpdate(now - SystemClock.elapsedRealtime() + 1000);
        assertFalse(ApplicationMeteo.shouldUpdateWidget());
        ApplicationMeteo.setLastWidgetUpdate(now - SystemClock.elapsedRealtime() - 1000);
        assertTrue(ApplicationMeteo.shouldUpdateWidget());
        // Choice 4 sets the refresh to every hour, and the clock is moved two hours ahead. An
        // update 61 minutes old is then due, while one 59 minutes old is not.
        ApplicationMeteo.setWidgetRefresh(4);
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2 * 60 * 60 * 1000L);
        ApplicationMeteo.setLastWidgetUpdate(System.currentTimeMillis() - 61 * 60 * 1000L);
        assertTrue(ApplicationMeteo.shouldUpdateWidget());
        ApplicationMeteo.setLastWidgetUpdate(System.currentTimeMillis() - 59 * 60 * 1000L);
        assertFalse(ApplicationMeteo.shouldUpdateWidget());
    }
}
