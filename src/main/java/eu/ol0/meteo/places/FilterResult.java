/*
 * Pairs a filter query with the list of places it matched.
 */
package eu.ol0.meteo.places;

import java.util.List;

/**
 * Obiekt rezultatu filtrowania.
 */
public class FilterResult {
	public String query;
	public List places;
	
	public FilterResult(String query, List places) {
		this.query = query;
		this.places = places;
	}
}
