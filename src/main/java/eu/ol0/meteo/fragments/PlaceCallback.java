/*
 * Receives the favourite place that is tapped in FragmentWidgetConf's list.
 */
package eu.ol0.meteo.fragments;

import eu.ol0.meteo.serial.FavPlace;

public interface PlaceCallback {

    void onPlaceSelected(FavPlace place);
}
