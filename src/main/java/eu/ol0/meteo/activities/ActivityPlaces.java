/*
 * Shows the places list by adding its fragment to the layout's container, and supplies the layout,
 * menu, title and help text through overrides; it declares no event types and ignores events.
 */
package eu.ol0.meteo.activities;

import eu.ol0.meteo.TitleProvider;
import eu.ol0.meteo.fragments.FragmentPlacesList;

import pl.mp107.eu.ol0.meteo.R;

public class ActivityPlaces extends ActivityBase implements TitleProvider {
	@Override
	public int getLayoutId() {
		return R.layout.activity_places;
	}

	@Override
	public void setupContent() {
		addFragmentOfClass(R.id.layout_places_container, FragmentPlacesList.class);
		updateTitle();
	}

	@Override
	public int getMenuId() {
		return R.menu.menu_places;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.STR_TITLE_PLACES);
	}

	@Override
	public String getSubtitleText() {
		return null;
	}

	@Override
	public Enum[] getEventTypes() {
		// Null rather than an empty array; onEvent below does nothing with any payload either way.
		return null;
	}

	@Override
	public void onEvent(Object payload, Enum event) {
		return;
	}

	@Override
	public String getHelpText() {
		return getString(R.string.STR_HELP_PLACES);
	}
}
