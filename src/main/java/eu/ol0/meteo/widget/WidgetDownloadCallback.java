/*
 * Finishes the non-forced path of WidgetUpdateService. On success it stores a copy of the widget's
 * place that carries the new forecast and draws that copy; on failure it draws the place as it is
 * stored. In both cases draw is given the startId, so the service can stop that request once the
 * widget is shown.
 */
package eu.ol0.meteo.widget;

import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.data.DownloadCallback;
import eu.ol0.meteo.data.ForecastInfo;
import eu.ol0.meteo.serial.FavPlace;
import eu.ol0.meteo.serial.WidgetInfo;

/**
 * Stores a widget's downloaded forecast and draws the widget; when the download fails, draws what is stored.
 */
class WidgetDownloadCallback implements DownloadCallback {

    final WidgetUpdateService owner;
    final int widgetId;
    final WidgetInfo widget;
    final int startId;

    WidgetDownloadCallback(WidgetUpdateService owner, int widgetId, WidgetInfo widget, int startId) {
        this.owner = owner;
        this.widgetId = widgetId;
        this.widget = widget;
        this.startId = startId;
    }

    @Override
    public void onSuccess(CellPlace place, ForecastInfo forecast) {
        // A copy, so the WidgetInfo held here keeps the old forecast while WidgetStorage receives
        // the updated one.
        FavPlace favPlace = new FavPlace(widget.mFavPlace);
        favPlace.updateInfo(forecast);
        WidgetStorage.getInstance(owner).updateFavPlace(widgetId, favPlace);
        owner.draw(widgetId, favPlace, startId);
    }

    @Override
    public void onFailed(CellPlace place, int error) {
        owner.draw(widgetId, widget.mFavPlace, startId);
    }

    @Override
    public void onStateChanged(CellPlace place, int state) {
    }
}
