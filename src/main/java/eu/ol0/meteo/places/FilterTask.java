/*
 * Finds, on its own thread, every place in PlaceIndex.placesByName whose sort key starts with the
 * query. A binary search finds one matching index, then two narrowing searches push the lower
 * bound down and the upper bound up. The run between them is copied, ordered with
 * PlaceIndex.sortIndexComparator and sent through ViewBinder as PLACES_FILTER_FINISHED. The query
 * is compared as is with toSortKey output, so it must already be in that form.
 */
package eu.ol0.meteo.places;

import eu.ol0.framework.datakeeper.ViewBinder;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.data.DataEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Zadanie przeszukiwania miejscowości wykonywane w osobnym wątku.
 */
class FilterTask implements Runnable {
	final PlaceIndex owner;
	final String query;
	
	FilterTask(PlaceIndex owner, String query) {
		this.owner = owner;
		this.query = query;
	}
	
	@Override
	public void run() {
		// The search spans indexes 0 to 39999, so placesByName must hold at least 40000 entries,
		// ordered so that sort keys ascend; m always stays below b, so index 40000 is never read.
		int a = 0;
		int b = 40000;
		int m;
		int range;

		// binary search dowolnej nazwy zaczynającej się od zapytania w przedziale [0, 39999]
		do {
			range = b - a;
			m = a + (range >> 1);
			// Any key with the query as prefix ends the search; otherwise comparison picks the
			// half, e.g. from a=0, b=40000 a key above the query at m=20000 sets b=20000 and the
			// next probe is 10000.
			String key = PlaceIndex.toSortKey(((CellPlace) PlaceIndex.placesByName.get(m)).mName);

			if (key.startsWith(query)) {
				break;
			}

			int comp = key.compareTo(query);

			if (comp > 0) {
				b = m;
			} else if (comp < 0) {
				a = m;
			} else {
				break;
			}
		} while (range >= 2);

		// cb becomes the first matching index and m the last; both start at the match found above,
		// or at the last probe if none matched.
		int cb = m;

		// szukaj pierwszego dopasowania między a i m
		if (a != m) {
			// Each inner pass probes halfway between a and cb and moves a up past non-matches; a
			// match below cb becomes the new lower bound, until a pass ends without a match.
			while (true) {
				boolean found;
				int mid;

				while (true) {
					int width = cb - a;
					mid = a + (width >> 1);

					if (PlaceIndex.toSortKey(((CellPlace) PlaceIndex.placesByName.get(mid)).mName).startsWith(query)) {
						found = true;
						break;
					}

					a = mid;

					if (width < 2) {
						found = false;
						break;
					}
				}

				if (!found || mid >= cb) {
					break;
				}

				cb = mid;
			}
		}

		// szukaj ostatniego dopasowania między m i b
		if (m != b) {
			// Mirror of the loop above: b moves down past non-matches, and each match above m
			// raises m.
			while (true) {
				boolean found;
				int mid;

				while (true) {
					int width = b - m;
					mid = m + (width >> 1);

					if (PlaceIndex.toSortKey(((CellPlace) PlaceIndex.placesByName.get(mid)).mName).startsWith(query)) {
						found = true;
						break;
					}

					b = mid;

					if (width < 2) {
						found = false;
						break;
					}
				}

				if (!found || mid <= m) {
					break;
				}

				m = mid;
			}
		}

		// Inclusive run from cb to m; it has at least one element even when nothing matched.
		CellPlace[] matches = new CellPlace[m - cb + 1];
		int idx = 0;

		for (int i = cb; i <= m; i++) {
			matches[idx++] = (CellPlace) PlaceIndex.placesByName.get(i);
		}

		List filtered = Arrays.asList(matches);

		// pojedynczy wynik niepasujący do zapytania oznacza brak wyników
		if (filtered.size() == 1) {
			// A one-element run can be the last probe of a failed search, so it is checked again
			// and dropped if it does not match.
			CellPlace onlyPlace = (CellPlace) filtered.get(0);

			if (!PlaceIndex.toSortKey(onlyPlace.mName).startsWith(query)) {
				filtered = new ArrayList();
			}
		} else {
			// Matches are reordered by the index comparator instead of staying in sort-key order.
			Collections.sort(filtered, PlaceIndex.sortIndexComparator);
		}

		FilterResult fResult = new FilterResult(query, filtered);
		// notify
		ViewBinder.getInstance().dispatchTo(fResult, DataEvent.PLACES_FILTER_FINISHED);
	}
}
