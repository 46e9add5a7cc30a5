/*
 * Orders CellPlace objects ascending by sortIndex; compare casts its raw arguments, so sortIndex 3
 * against 5 yields -2 and puts 3 first.
 */
package eu.ol0.meteo.places;

import eu.ol0.meteo.cells.CellPlace;

import java.util.Comparator;

@SuppressWarnings("unchecked")
final class PlaceSortIndexComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		return compareBySortIndex((CellPlace) o1, (CellPlace) o2);
	}

	public int compareBySortIndex(CellPlace o1, CellPlace o2) {
		return o1.sortIndex - o2.sortIndex;
	}
}
