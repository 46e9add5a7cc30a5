/*
 * Last step of a widget redraw, called by ImageLoader on the main thread: it puts the decoded
 * meteogram into the prepared RemoteViews and lets the service push the views and stop the
 * request.
 */
package eu.ol0.meteo.widget;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import eu.ol0.framework.images.MeteoCallback;
import eu.ol0.framework.storage.StoredFile;

import pl.mp107.eu.ol0.meteo.R;

/**
 * Shows a widget's views, with its meteogram when the stored one could be decoded.
 */
class WidgetImageCallback implements MeteoCallback {

    final WidgetUpdateService owner;
    final int widgetId;
    final RemoteViews views;
    final int startId;

    WidgetImageCallback(WidgetUpdateService owner, int widgetId, RemoteViews views, int startId) {
        this.owner = owner;
        this.widgetId = widgetId;
        this.views = views;
        this.startId = startId;
    }

    @Override
    public void onBitmapLoaded(StoredFile file, Bitmap bitmap) {
        views.setImageViewBitmap(R.id.imageview_widget_meteo, bitmap);
        owner.show(widgetId, views, startId);
    }

    @Override
    public void onBitmapFailed(StoredFile file) {
        // A failed decode still shows the widget, with its name and tap target but no new image,
        // so the request is stopped in both cases.
        owner.show(widgetId, views, startId);
    }
}
