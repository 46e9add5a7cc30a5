/*
 * Receives the result of a forecast download for a place: the parsed forecast on success, an error
 * code on failure, or a new state code.
 */
package eu.ol0.meteo.data;

import eu.ol0.meteo.cells.CellPlace;

public interface DownloadCallback {
    void onSuccess(CellPlace place, ForecastInfo forecast);

    void onFailed(CellPlace place, int error);

    void onStateChanged(CellPlace place, int state);
}
