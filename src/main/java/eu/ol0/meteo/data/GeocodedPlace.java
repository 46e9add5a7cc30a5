/*
 * Pairs a location fix with its geocoded display name and turns it into a normal place cell built
 * from the fix's latitude and longitude.
 */
package eu.ol0.meteo.data;

import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.cells.CellPlaceNormal;

public class GeocodedPlace {
    public LocationFix location;
    public String mName;

    public GeocodedPlace(LocationFix location, String name) {
        this.location = location;
        this.mName = name;
    }

    public CellPlace toCellPlace() {
        return new CellPlaceNormal(mName, location.latitude, location.longitude);
    }
}
