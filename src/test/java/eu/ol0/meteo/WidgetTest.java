/*
 * Drives the home-screen widget through Robolectric's widget, alarm and service shadows. It covers
 * configuring a widget, refreshing it from the alarm, from a regained connection or from an
 * updated favourite, and dropping widgets the host does not know. Started services are only
 * recorded by the shadow, so runServices replays each started intent in a new WidgetUpdateService
 * and settles after it. configured stores a favourite holding an old forecast dated 2020010100, so
 * a refresh shows up as a later stored forecastDate.
 */
package eu.ol0.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import eu.ol0.framework.datakeeper.AppContextHelper;
import eu.ol0.meteo.activities.ActivityMeteo;
import eu.ol0.meteo.activities.ActivityWidgetConfig;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.data.ForecastInfo;
import eu.ol0.meteo.data.PlaceStore;
import eu.ol0.meteo.serial.FavPlace;
import eu.ol0.meteo.serial.WidgetInfo;
import eu.ol0.meteo.widget.MeteoWidgetProvider;
import eu.ol0.meteo.widget.WidgetStorage;
import eu.ol0.meteo.widget.WidgetUpdateService;

import pl.mp107.eu.ol0.meteo.R;

public class WidgetTest extends AppTestBase {

    private Application app;
    private AppWidgetManager widgets;
    private ShadowAlarmManager alarms;
    /**
     * Start ids keep rising across all services run in one test, as the system hands them out.
     */
    private int startId;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Every test reads or adds favourites, so the place store must have finished loading
        // first.
        waitUntil(PlaceStore.getInstance(app)::isLoaded);
    }

    /** Runs the services the app started, as the system does, until none is left. */
    private int runServices() {
        int run = 0;
        // Settles first so that services started by pending work are already recorded before the
        // loop reads them.
        settle();
        // A service run here may start another, which the same loop then picks up; the count
        // returned lets the tests expect exactly one or zero runs.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; run++) {
            Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, ++startId);
            settle();
        }
        return run;
    }

    private View drawn(int widget) {
        return shadowOf(widgets).getViewFor(widget);
    }

    /**
     * The widget is created in the shadow host but stored directly in WidgetStorage, skipping
     * ActivityWidgetConfig. Its forecast date 2020010100 uses the yyyyMMddHH form, so any refresh
     * gives a larger number.
     */
    private int configured(String place) {
        int widget = shadowOf(widgets).createWidget(MeteoWidgetProvider.class, R.layout.widget_meteo);
        FavPlace favourite = new FavPlace(place(place));
        ForecastInfo old = new ForecastInfo(app);
        old.gridX = 1;
        old.gridY = 1;
        old.forecastDate = 2020010100;
        favourite.updateInfo(old);
        WidgetStorage.getInstance(app).addWidget(new WidgetInfo(widget, favourite));
        return widget;
    }

    private long storedForecastDate(int widget) {
        return WidgetStorage.getInstance(app).findWidget(widget).mFavPlace.toMeteoInfo().forecastDate;
    }

    @Test
    public void configuringAWidgetStoresDrawsAndLinksThePlace() {
        // Without a widget id extra the config screen gives RESULT_CANCELED and finishes at once.
        Activity cancelled = Robolectric.buildActivity(ActivityWidgetConfig.class).setup().get();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        int widget = shadowOf(widgets).createWidget(MeteoWidgetProvider.class, R.layout.widget_meteo);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        Activity empty = Robolectric.buildActivity(ActivityWidgetConfig.class, configure).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) empty.findViewById(R.id.layout_list_container)).getChildAt(0);
        // With no favourites stored, the list holds only a hint row.
        assertEquals("[No favourite places yet: tap a star to add one.]", texts(list.getAdapter().getView(0, null, list)).toString());

        PlaceStore.getInstance(app).addPlace(place("Gdańsk"));
        PlaceStore.getInstance(app).addPlace(place("Kraków"));
        Activity config = Robolectric.buildActivity(ActivityWidgetConfig.class, configure).setup().get();
        list = (ListView) ((android.view.ViewGroup) config.findViewById(R.id.layout_list_container)).getChildAt(0);
        // Clicking row 1 picks Kraków, as the asserts below check through the result intent and
        // WidgetStorage.
        list.getAdapter().getView(1, null, list).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widget, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Kraków", WidgetStorage.getInstance(app).findWidget(widget).mFavPlace.getName());
        // Choosing a place schedules a repeating alarm whose interval is the app's widget refresh
        // period.
        assertEquals(ApplicationMeteo.getWidgetRefreshMillis(), alarms.getNextScheduledAlarm().getIntervalMs());
        // With the proxy on port 1 the widget is still drawn with the place name, and clicking it
        // starts ActivityMeteo with only the CellPlace extra.
        useProxy(1);
        runServices();
        assertTrue(texts(drawn(widget)).contains("Kraków"));
        drawn(widget).performClick();
        assertEquals("Kraków", ((CellPlace) shadowOf(app).getNextStartedActivity().getSerializableExtra("ActivityMeteo.CellPlace")).mName);

        // Once the proxy points at the test server, the forced update draws a forecast image. A
        // click then carries a valid ForecastInfo.
        useProxy(server.port());
        WidgetUpdateService.requestUpdate(app, widget, false);
        runServices();
        assertNotNull(((ImageView) drawn(widget).findViewById(R.id.imageview_widget_meteo)).getDrawable());

        drawn(widget).performClick();
        Intent forecast = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMeteo.class.getName(), forecast.getComponent().getClassName());
        assertTrue(((ForecastInfo) forecast.getSerializableExtra("ActivityMeteoFS.MeteoInfo")).isValid());
    }

    @Test
    public void alarmAndRegainedConnectionRefreshTheWidgets() throws Exception {
        int widget = configured("Kraków");
        MeteoWidgetProvider.scheduleRefreshAlarm(app);

        // Firing the alarm's PendingIntent must start exactly one update service.
        alarms.getNextScheduledAlarm().operation.send();
        assertEquals(1, runServices());
        assertTrue(storedForecastDate(widget) > 2020010100);
        assertNotNull(((ImageView) drawn(widget).findViewById(R.id.imageview_widget_meteo)).getDrawable());
        assertTrue(System.currentTimeMillis() - ApplicationMeteo.getLastWidgetUpdate() < 60000);
        // Dropping the singletons and reloading shows the newer forecast date was persisted, not
        // only kept in memory.
        dropSingletons();
        AppContextHelper.getInstance(app).waitUntilLoaded();
        assertTrue(storedForecastDate(widget) > 2020010100);

        // With the clock an hour ahead, a connectivity broadcast starts no service if the last
        // widget update was just now. After resetting that time to 0, the same broadcast starts
        // one.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 60 * 60 * 1000L);
        ApplicationMeteo.setLastWidgetUpdate(System.currentTimeMillis());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(0, runServices());
        ApplicationMeteo.setLastWidgetUpdate(0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, runServices());
    }

    @Test
    public void aFavouriteUpdatedOnTheForecastScreenRedrawsItsWidgets() {
        PlaceStore.getInstance(app).addPlace(place("Kraków"));
        int widget = configured("Kraków");
        // Letting the forecast screen for a favourite settle downloads a forecast, which reaches
        // the widget through one service run.
        settledState(forecast(place("Kraków"), null).get());

        assertEquals(1, runServices());
        assertTrue(storedForecastDate(widget) > 2020010100);
        assertNotNull(((ImageView) drawn(widget).findViewById(R.id.imageview_widget_meteo)).getDrawable());
    }

    @Test
    public void removedWidgetsAreDroppedAndTheAlarmCancelled() {
        // Widget 77 was never created in the host, so settling a forecast screen drops it and,
        // with no widget left, cancels the alarm.
        WidgetStorage.getInstance(app).addWidget(new WidgetInfo(77, new FavPlace(place("Gdańsk"))));
        MeteoWidgetProvider.scheduleRefreshAlarm(app);
        settledState(forecast(place("Kraków"), null).get());
        assertNull(WidgetStorage.getInstance(app).findWidget(77));
        assertNull(alarms.getNextScheduledAlarm());

        int widget = configured("Kraków");
        // Only the id unknown to the host is dropped; the real widget stays, and so does the
        // alarm.
        WidgetStorage.getInstance(app).addWidget(new WidgetInfo(widget + 100, new FavPlace(place("Gdańsk"))));
        MeteoWidgetProvider.scheduleRefreshAlarm(app);
        settledState(forecast(place("Kraków"), null).get());
        assertNull(WidgetStorage.getInstance(app).findWidget(widget + 100));
        assertNotNull(WidgetStorage.getInstance(app).findWidget(widget));
        assertNotNull(alarms.getNextScheduledAlarm());
    }
}
