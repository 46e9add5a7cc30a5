/*
 * Handles the system's widget broadcasts and its own refresh action. The repeating alarm is set
 * when the first widget is enabled and cancelled when the last one is disabled. Each time the
 * alarm fires it comes back to onReceive, which asks WidgetUpdateService to download and redraw
 * every stored widget. onUpdate forwards only the ids that have a stored WidgetInfo.
 */
package eu.ol0.meteo.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.serial.WidgetInfo;

import java.util.List;

/**
 * The home-screen widget: each one shows the meteogram of a favourite place, refreshed by a
 * repeating alarm.
 */
public class MeteoWidgetProvider extends AppWidgetProvider {

    /**
     * Must match the action that refreshIntent sets, because onReceive checks it before passing
     * other broadcasts on to AppWidgetProvider.
     */
    static final String ACTION_REFRESH = "eu.ol0.meteo.widget.REFRESH";

    /**
     * Redraws every stored widget; with force false their forecasts are downloaded first
     */
    public static void updateWidgets(Context context, boolean force) {
        // The raw list is cast element by element, so every entry must be a WidgetInfo or the loop
        // throws ClassCastException.
        List widgets = WidgetStorage.getInstance(context).getWidgets();
        for (Object widget : widgets) {
            WidgetUpdateService.requestUpdate(context, ((WidgetInfo) widget).mWidgetId, force);
        }
        // Recorded once the requests are queued, not when they finish, because startService
        // returns before any redraw.
        ApplicationMeteo.setLastWidgetUpdate(System.currentTimeMillis());
    }

    private static PendingIntent refreshIntent(Context context) {
        Intent intent = new Intent(context, MeteoWidgetProvider.class);
        intent.setAction(ACTION_REFRESH);
        // The same request code 0 and an equal intent give a matching PendingIntent on every call,
        // which is how cancelRefreshAlarm finds the one that was scheduled.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleRefreshAlarm(Context context) {
        long interval = ApplicationMeteo.getWidgetRefreshMillis();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes one interval from now, for example 1800000 ms after scheduling if
        // getWidgetRefreshMillis returns that. RTC alarms do not wake a sleeping device; they are
        // delivered when it wakes.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval,
                refreshIntent(context));
    }

    public static void cancelRefreshAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(refreshIntent(context));
    }

    public static void onNoWidgetsLeft(Context context) {
        cancelRefreshAlarm(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REFRESH.equals(intent.getAction())) {
            updateWidgets(context, false);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetStorage storage = WidgetStorage.getInstance(context);
        for (int appWidgetId : appWidgetIds) {
            if (storage.findWidget(appWidgetId) != null) {
                // force false: each widget's forecast is downloaded before the widget is redrawn.
                WidgetUpdateService.requestUpdate(context, appWidgetId, false);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        scheduleRefreshAlarm(context);
    }

    @Override
    public void onDisabled(Context context) {
        onNoWidgetsLeft(context);
    }
}
