/*
 * Holds a position taken from an Android Location with its capture time, and the nearest place
 * once that is found.
 */
package eu.ol0.meteo.data;

import android.location.Location;

import eu.ol0.meteo.cells.CellPlace;

public class LocationFix {
	public long timestamp;
	public double latitude, longitude;
	public CellPlace nearestPlace;
	boolean resolving;

	public LocationFix(Location l) {
		this.timestamp = System.currentTimeMillis();
		this.latitude = l.getLatitude();
		this.longitude = l.getLongitude();
	}

	/**
	 * Returns the straight-line distance in whole meters, truncated from the float result.
	 * nearestPlace must already be set.
	 */
	public int distanceMeters() {
		float[] res = new float[1];
		Location.distanceBetween(latitude, longitude,
				nearestPlace.getLatitude(), nearestPlace.getLongitude(), res);

		return (int) res[0];
	}
}
