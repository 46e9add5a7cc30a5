/*
 * Started once for each widget update request. It looks the widget up in WidgetStorage and either
 * draws it at once (force) or first downloads the place's forecast through ForecastDownloader,
 * whose WidgetDownloadCallback then calls draw. draw builds the RemoteViews and, when the stored
 * forecast is valid, decodes its cached meteogram through ImageLoader and WidgetImageCallback.
 * show pushes the views and stops the request. Each request carries its startId through to the
 * end, so stopSelf(startId) ends the service only after the newest request is done.
 */
package eu.ol0.meteo.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import eu.ol0.framework.images.ImageLoader;
import eu.ol0.framework.storage.StorageManager;
import eu.ol0.framework.storage.StoredFile;
import eu.ol0.meteo.activities.ActivityMeteo;
import eu.ol0.meteo.data.ForecastDownloader;
import eu.ol0.meteo.data.ForecastInfo;
import eu.ol0.meteo.serial.FavPlace;
import eu.ol0.meteo.serial.WidgetInfo;

import pl.mp107.eu.ol0.meteo.R;

/**
 * Draws a widget: the place's name and its stored meteogram; a tap opens the place's forecast.
 * Without force the place's forecast is downloaded first, and the widget drawn with it, or with what is stored when it fails.
 */
public class WidgetUpdateService extends Service {

    private static final String EXTRA_FORCE = "WidgetUpdateService.Force";

    public static void requestUpdate(Context context, int widgetId, boolean force) {
        Intent intent = new Intent(context, WidgetUpdateService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(EXTRA_FORCE, force);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without the extra, INVALID_APPWIDGET_ID is looked up; a null result stops this request
        // at once.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        WidgetInfo widget = WidgetStorage.getInstance(this).findWidget(widgetId);
        if (widget == null) {
            stopSelf(startId);
        } else if (intent.getBooleanExtra(EXTRA_FORCE, false)) {
            draw(widgetId, widget.mFavPlace, startId);
        } else {
            ForecastDownloader.start(this, widget.mFavPlace.toCellPlace(), new WidgetDownloadCallback(this, widgetId, widget, startId));
        }
        // If the process dies during a download, the system does not restart the service for these
        // requests; the next alarm or onUpdate asks again.
        return START_NOT_STICKY;
    }

    void draw(int widgetId, FavPlace favPlace, int startId) {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_meteo);
        views.setTextViewText(R.id.textview_widget_place, favPlace.getName());

        ForecastInfo info = favPlace.toMeteoInfo();
        Intent intent = new Intent(this, ActivityMeteo.class);
        intent.putExtra("ActivityMeteo.CellPlace", favPlace.toCellPlace());
        intent.putExtra("ActivityMeteoFS.MeteoInfo", info);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        views.setOnClickPendingIntent(R.id.layout_widget,
                PendingIntent.getActivity(this, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // No stored forecast: shows the name and tap target only and ends the request here,
        // skipping the decode.
        if (!info.isValid()) {
            show(widgetId, views, startId);
            return;
        }
        // The meteogram file is looked up by the forecast's cache key; decoding runs on a worker
        // thread, and WidgetImageCallback finishes the request on the main thread.
        new ImageLoader(StorageManager.getInstance(this)).loadImage(new StoredFile(info.getCacheKey(), null),
                new WidgetImageCallback(this, widgetId, views, startId));
    }

    void show(int widgetId, RemoteViews views, int startId) {
        // Replaces the widget's whole RemoteViews and then stops this startId; stopSelf(startId)
        // does nothing if a newer request has arrived since.
        AppWidgetManager.getInstance(this).updateAppWidget(widgetId, views);
        stopSelf(startId);
    }
}
