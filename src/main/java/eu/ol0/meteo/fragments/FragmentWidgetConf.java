package eu.ol0.meteo.fragments;

import eu.ol0.framework.views.smartview.ListItem;
import eu.ol0.meteo.cells.CellNoData;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.data.PlaceStore;

import java.util.List;

import pl.mp107.eu.ol0.meteo.R;

/**
 * The favourite places offered for a new home-screen widget; a tap hands the place to the
 * {@link PlaceCallback} given as extra.
 */
public class FragmentWidgetConf extends FragmentFavPlacesList {

    @Override
    public void onItemClick(int group, int position, ListItem item) {
        if (item instanceof CellPlace) {
            ((PlaceCallback) extra).onPlaceSelected(
                    PlaceStore.getInstance(getActivity()).getFavPlaces().get((Integer) item.getTag()));
        }
    }

    @Override
    protected List loadItems(int group) {
        List items = super.loadItems(group);
        if (items.isEmpty()) {
            items.add(new CellNoData(getString(R.string.STR_NO_FAVORITE_PLACES)));
        }
        return items;
    }
}
