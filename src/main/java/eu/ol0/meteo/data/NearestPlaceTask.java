/*
 * Finds the place in the index nearest to a fix and dispatches LOCATION_RECEIVED with that fix. It
 * waits for the index to load, scans every place, and writes the result into the fix.
 */
package eu.ol0.meteo.data;

import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.places.PlaceIndex;

import java.util.List;

class NearestPlaceTask implements Runnable {

	final LocationProvider owner;
	final LocationFix fix;

	NearestPlaceTask(LocationProvider owner, LocationFix fix) {
		this.owner = owner;
		this.fix = fix;
	}

	@Override
	public void run() {
		// Blocks this thread, polling every 100 ms until the index is loaded. An interrupted sleep
		// is ignored and polling goes on.
		while (!PlaceIndex.getInstance(owner.mContext).isLoaded()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}

		List<CellPlace> places = PlaceIndex.getInstance(owner.mContext)
				.getPlaces();

		double nearestDistance = Double.MAX_VALUE;
		CellPlace nearestPlace = null;

		int size = places.size();

		for (int i = 0; i < size; i++) {
			double dx = places.get(i).getLatitude() - fix.latitude;
			double dy = places.get(i).getLongitude() - fix.longitude;

			// Squared degree differences rank the places without a square root. Longitude is not
			// scaled by latitude.
			double dist = dx * dx + dy * dy;

			// The strict comparison keeps the first of equally near places.
			if (dist < nearestDistance) {
				nearestDistance = dist;
				nearestPlace = places.get(i);
			}
		}

		// This stays null if the index holds no places.
		fix.nearestPlace = nearestPlace;
		fix.resolving = false;

		owner.eventBus.dispatchTo(fix, DataEvent.LOCATION_RECEIVED);

	}
}
