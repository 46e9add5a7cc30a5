/*
 * Sorts places by String.compareTo on their names, so the order is case-sensitive; this backs
 * FavPlace.sFavPlaceComparator.
 */
package eu.ol0.meteo.serial;

import java.util.Comparator;

/**
 * Orders favourite places by name.
 */
final class FavPlaceComparator implements Comparator<FavPlace> {
	@Override
	public int compare(FavPlace p1, FavPlace p2) {
		return p1.getName().compareTo(p2.getName());
	}
}
