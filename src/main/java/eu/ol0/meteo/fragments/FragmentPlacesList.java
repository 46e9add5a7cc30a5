/*
 * Main places screen: one list with a location row, the favorite places, and either all places or
 * the places matching a typed filter, plus an alphabetical section index for fast scrolling. Data
 * arrives asynchronously as events (places index loaded, filter finished, location fix, geocoding
 * result). Each handler updates fields such as locationState, location and filterResult, then
 * calls refreshView so loadItems rebuilds the rows. Filter text is normalized with getSortKey and
 * passed to PlaceIndex.filter, and a result is accepted only if its query still equals the current
 * filter. Row taps open ActivityMeteo, toggle favorites, or open rename and info dialogs, with
 * this fragment as the rename callback.
 */
package eu.ol0.meteo.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SectionIndexer;

import eu.ol0.framework.datakeeper.DataKeeperEvent;
import eu.ol0.framework.fragment.FragmentSmartViewBase;
import eu.ol0.framework.views.smartview.ContainerType;
import eu.ol0.framework.views.smartview.ListItem;
import eu.ol0.meteo.activities.ActivityMeteo;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellLoading;
import eu.ol0.meteo.cells.CellLocation;
import eu.ol0.meteo.cells.CellLocationStatus;
import eu.ol0.meteo.cells.CellNoData;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.cells.CellPlaceNormal;
import eu.ol0.meteo.cells.CellTitle;
import eu.ol0.meteo.data.DataEvent;
import eu.ol0.meteo.data.GeocodedPlace;
import eu.ol0.meteo.data.GeocodingTask;
import eu.ol0.meteo.data.LocationFix;
import eu.ol0.meteo.data.LocationProvider;
import eu.ol0.meteo.data.PlaceStore;
import eu.ol0.meteo.places.FilterResult;
import eu.ol0.meteo.places.PlaceIndex;
import eu.ol0.meteo.serial.FavPlace;

import java.util.ArrayList;
import java.util.List;

import pl.mp107.eu.ol0.meteo.R;

public class FragmentPlacesList
    extends FragmentSmartViewBase
    implements TextWatcher, SectionIndexer, PlaceRenameListener {

    private EditText filterEdit;

    /**
     * Normalized filter key, or null when the field is empty. Null selects the unfiltered layout,
     * which includes the location and favorites sections.
     */
    private String filterText;

    /**
     * Last filter result accepted. It can belong to an older query, so loadItems compares its
     * query with filterText before showing its places.
     */
    private FilterResult filterResult;

    private ImageButton clearButton;

    private PlaceIndex places;
    private PlaceStore favorites;

    /**
     * Row state as used here: 0 not located, 1 searching, 2 fix used directly, 3 geocoding, 4
     * geocoded, 5 geocoding failed, 6 shows a no-provider message. States 2, 4 and 5 read
     * location.nearestPlace, so location must be set before any of them.
     */
    int locationState = 0;
    private LocationFix location;

    private GeocodingTask geocodingTask;

    /**
     * Start of the wait for the places index, or -1 when the index was already loaded or the wait
     * has been reported. loadItems reports the duration at most once.
     */
    private long searchStartTime;

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    private void hideKeyboard() {
        try {
            // Any exception thrown while hiding the keyboard is swallowed, so pausing or
            // navigating continues even if the activity or the edit field cannot be reached.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Both stores are assigned before super.initViews because loadItems dereferences them.
        // Setting them first means any list build the base class triggers sees no null.
        favorites = PlaceStore.getInstance(getActivity());
        places = PlaceIndex.getInstance(getActivity());
        super.initViews(savedInstanceState);

        setTheme(R.style.FastscrollThemedListView);
        clearButton = (ImageButton) getView().findViewById(R.id.imagebutton_clear_filter);
        clearButton.setOnClickListener(this);
        filterEdit = (EditText) getView().findViewById(R.id.edittext_place_filter);
        filterEdit.addTextChangedListener(this);

        // The section indexer is installed now only if the index is already loaded; otherwise the
        // PLACES_DB_LOADED handler installs it.
        if (places.isLoaded()) {
            setSectionIndexer(this);
            searchStartTime = -1;
        } else {
            searchStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onItemClick(int group, int position, ListItem item) {
        // Only place rows and the resolved location row open the forecast. A status row instead
        // retries location below.
        if ((item instanceof CellPlace) || (item instanceof CellLocation)) {
            // item click: przejdz do meteo
            Intent intent = new Intent(getActivity(), ActivityMeteo.class);
            if (item instanceof CellPlace) {
                intent.putExtra("ActivityMeteo.CellPlace", (CellPlace) item);
                // When the tapped place is a favorite, its stored meteo info is sent along with
                // the place.
                FavPlace fav = favorites.findFavPlace((CellPlace) item);
                if (fav != null) {
                    intent.putExtra("ActivityMeteoFS.MeteoInfo", fav.toMeteoInfo());
                }
            } else {
                intent.putExtra("ActivityMeteo.CellPlace", ((CellLocation) item).getPlace());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            hideKeyboard();
            getActivity().startActivity(intent);
        } else if (item instanceof CellLocationStatus) {
            showMessage("LocalizeManual");
            scheduleLocationUpdate(true); // retry
        }
    }

    @Override
    public void onChildClick(int group, int position, ListItem item, int childId) {
        if (item instanceof CellPlace) {
            // The favorite button toggles membership, then the list is rebuilt so the favorites
            // section shows the change.
            if (childId == R.id.layout_favorite) {
                if (favorites.isFavPlace((CellPlace) item)) {
                    favorites.removePlace((CellPlace) item);
                } else {
                    favorites.addPlace((CellPlace) item);
                }
                refreshView();
            } else if (childId == R.id.imageview_edit_name) {
                hideKeyboard();
                // Passing this as the last argument lets the dialog call back into renamePlace.
                getMainActivity().showFragmentAt(
                        FragmentNameEdit.class, DialogFragment.STYLE_NO_TITLE, null, item, this);
            } else if (childId == R.id.imageview_more_info) {
                hideKeyboard();
                getMainActivity().showFragmentAt(
                        FragmentMoreInfo.class, DialogFragment.STYLE_NO_TITLE, null, item, this);
            }
        } else if (item instanceof CellLocation) {
            if (childId == R.id.layout_refresh) {
                // Shows the searching status until LOCATION_RECEIVED replaces it.
                locationState = 1;
                LocationProvider.getInstance(getActivity()).requestLocation(true);
                refreshView();
            } else if (childId == R.id.layout_home) {
                showMessage("HomeLocToFavs");
                // The home button exists only on CellLocation rows, which are built only in states
                // 2, 4 and 5, where location is set.
                if (favorites.isFavPlace(location.nearestPlace)) {
                    favorites.removePlace(location.nearestPlace);
                } else {
                    favorites.addPlace(location.nearestPlace);
                }
                refreshView();
            }
        }
    }

    @Override
    public boolean onItemLongClick(int group, int position, ListItem item) {
        return false;
    }

    @Override
    public void onChildViewClick(int group, int position, ListItem item, View v) {
    }

    @Override
    public Enum[] getEventTypes() {
        return new Enum[]{
                DataEvent.PLACES_DB_LOADED,
                DataKeeperEvent.DATA_KEEPER_LOADED,
                DataEvent.LOCATION_RECEIVED,
                DataEvent.LOCATION_GEOCODING_SUCCESS,
                DataEvent.LOCATION_GEOCODING_FAILED,
                DataEvent.PLACES_FILTER_FINISHED
        };
    }

    @Override
    public void onEvent(Object data, Enum event) {
        if (event == DataEvent.PLACES_DB_LOADED) {
            setSectionIndexer(this);
            // A filter typed while the index was loading was only stored; it is applied now. The
            // list is disabled until results arrive.
            if (filterText != null) {
                setEnabled(false);
                places.filter(filterText);
            }
        }
        if (event == DataKeeperEvent.DATA_KEEPER_LOADED) {
            refreshView();
        }
        if (event == DataEvent.PLACES_FILTER_FINISHED) {
            FilterResult result = (FilterResult) data;
            // Stale results are dropped. If "kr" is still being filtered when the user has typed
            // "kra", the result for "kr" is ignored.
            if ((filterText != null) && (filterText.equals(result.query))) {
                filterResult = result;
                refreshView();
            }
        }
        if (event == DataEvent.LOCATION_RECEIVED) {
            location = (LocationFix) data;
            // A fix at least 1000 m away from its nearest known place is geocoded: 1500 gives
            // state 3 and starts a GeocodingTask. A fix at 400 gives state 2 and uses nearestPlace
            // as it is.
            if (location.distanceMeters() >= 1000) {
                locationState = 3;
                geocodingTask = new GeocodingTask(getActivity(), location);
                geocodingTask.start();
            } else {
                locationState = 2;
            }
            refreshView();
        }
        if (event == DataEvent.LOCATION_GEOCODING_SUCCESS) {
            // A geocoding result with no current fix resets the row to the "find location" state.
            if (location != null) {
                GeocodedPlace place = (GeocodedPlace) data;
                locationState = 4;
                location.nearestPlace = place.toCellPlace();
            } else {
                locationState = 0;
            }
            refreshView();
        }
        if (event == DataEvent.LOCATION_GEOCODING_FAILED) {
            if (location != null) {
                locationState = 5;
                // On failure, the fix's own coordinates become a place named with the
                // unknown-place string.
                location.nearestPlace = new CellPlaceNormal(getString(R.string.STR_UNKNOWN_PLACE_NAME),
                        location.latitude, location.longitude);
            } else {
                locationState = 0;
            }
            refreshView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location is requested automatically on resume only when getLocalizeMe returns 0.
        if (ApplicationMeteo.getLocalizeMe() == 0) {
            scheduleLocationUpdate(false);
        }
    }

    private void scheduleLocationUpdate(boolean manual) {
        ApplicationMeteo.postTask(new LocationUpdateTask(this, manual));
    }

    @Override
    protected List loadItems(int group) {

        // Undoes the static flags FragmentFavPlacesList sets, so place rows here show their
        // buttons.
        CellPlace.setFavoritesHidden(false);
        CellPlace.setButtonsHidden(false);

        List<ListItem> result = new ArrayList<ListItem>();

        // Typ: stałe
        if (filterText == null) {
            // Naglówek: Lokalizacja
            result.add(new CellTitle(getString(R.string.STR_TITLE_LOCALIZATION)));
            // States 2, 4 and 5 all render the same CellLocation. A value outside 0 to 6 leaves
            // the title with no row beneath it.
            switch (locationState) {
                case 0:
                    result.add(new CellLocationStatus(getString(R.string.STR_LOCATION_FIND)));
                    break;
                case 1:
                    result.add(new CellLocationStatus(getString(R.string.STR_LOCATION_SEARCHING)));
                    break;
                case 2:
                    result.add(new CellLocation(location.nearestPlace));
                    break;
                case 3:
                    result.add(new CellLocationStatus(getString(R.string.STR_LOCATION_GEOCODING)));
                    break;
                case 4:
                    result.add(new CellLocation(location.nearestPlace));
                    break;
                case 5:
                    result.add(new CellLocation(location.nearestPlace));
                    break;
                case 6:
                    result.add(new CellLocationStatus(getString(R.string.STR_LOCATION_NO_PROVIDER)));
                    break;
            }
        }

        // Typ: stałe
        if (filterText == null) {
            // Naglówek: Miejsca ulubione
            result.add(new CellTitle(getString(R.string.STR_TITLE_FAVORITE_PLACES)));
            if (!favorites.isLoaded()) {
                // sa ladowane
                result.add(new CellLoading(getString(R.string.STR_LOADING_FAVORITES)));
            } else {
                // sa miejsca ulubione
                List<FavPlace> favs = favorites.getFavPlaces();
                // An empty but loaded favorites list still adds one CellNoData row. The
                // section-index offsets below depend on this.
                if (favs.size() > 0) {
                    for (FavPlace place : favs) {
                        result.add(place.toCellPlace());
                    }
                } else {
                    result.add(new CellNoData(getString(R.string.STR_NO_FAVORITE_PLACES)));
                }
            }
        }

        // Typ: zmienne
        if (places.isLoading()) {
            result.add(new CellTitle(getString(R.string.STR_TITLE_ALL_PLACES)));
            result.add(new CellLoading(getString(R.string.STR_LOADING_PLACES)));
        } else {
            // This is true only on the first build after a wait for the index. It is reset before
            // reporting, so the time is sent once, and only when under 60000 ms.
            if (searchStartTime > 0) {
                long time = System.currentTimeMillis() - searchStartTime;
                searchStartTime = -1;
                try {
                    if (time < 1000 * 60) { // < 1 min
                        trackEvent("places", time, "v25", PlaceIndex.getDeviceName());
                    }
                } catch (Throwable t) {

                }
            }

            // Typ: zmienne
            if (filterText == null || filterText.length() <= 0 || places.isLoading()) {
                // Naglówek: Miejsca wszystkie
                result.add(new CellTitle(getString(R.string.STR_TITLE_ALL_PLACES)));
                // With no filter, the full index list follows its title directly.
                result.addAll(places.getPlaces());
            } else if (filterResult != null) {
                // If the stored result is for an older query, a "?" count and a filtering
                // placeholder are shown until the matching result arrives.
                if (filterResult.query.equals(filterText)) {
                    // Naglówek: Miejsca wyfiltrowane
                    result.add(new CellTitle(
                            getString(R.string.STR_TITLE_FILTERED_PLACES,
                                    String.valueOf(filterResult.places.size()))));
                    if (filterResult.places.size() > 0) {
                        result.addAll(filterResult.places);
                    } else {
                        // Zaznaczenie: Brak miejsc wyfiltrowanych
                        result.add(new CellNoData(getString(R.string.STR_NO_FILTERED_PLACES, filterText)));
                    }
                } else {
                    // Naglówek: Miejsca wyfiltrowane
                    result.add(new CellTitle(getString(R.string.STR_TITLE_FILTERED_PLACES, "?")));
                    // Zaznaczenie: Sa filtrowane miejsca
                    result.add(new CellLoading(getString(R.string.STR_FILTERING_PLACES)));
                }
            } else {
                // Naglówek: Miejsca wyfiltrowane
                result.add(new CellTitle(getString(R.string.STR_TITLE_FILTERED_PLACES, "?")));
                // Zaznaczenie: Sa filtrowane miejsca
                result.add(new CellLoading(getString(R.string.STR_FILTERING_PLACES)));
            }
        }

        return result;
    }

    @Override
    protected ContainerType getAdapter() {
        return ContainerType.LISTVIEW;
    }

    @Override
    protected int getLayoutResId() {
        return R.id.layout_list_container;
    }

    @Override
    protected boolean isFastScrollEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_places_list;
    }

    @Override
    public void handleClick(View v, int id, Object extra) {
        switch (id) {
            case R.id.imagebutton_clear_filter:
                // The first tap clears the text. A tap on an already empty field hides the
                // keyboard instead.
                if (filterEdit.getText().length() > 0) {
                    filterEdit.setText("");
                } else {
                    hideKeyboard();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String newFilter = places.getSortKey(s.toString());
        // Edits that normalize to the current key are ignored, so no new filter is started for
        // them.
        if (!newFilter.equals(filterText)) {
            filterText = newFilter;
            if (filterText.length() == 0) {
                // An empty key becomes null and drops the old result, returning to the unfiltered
                // layout.
                filterText = null;
                filterResult = null;
            }
            // While the index is loading, only filterText is stored; the PLACES_DB_LOADED handler
            // starts the filter later.
            if (!places.isLoading()) {
                if (filterText != null) {
                    setEnabled(false);
                    places.filter(filterText);
                } else {
                    setEnabled(true);
                }
                refreshView();
            }
        }
    }

    private String[] getSectionLetters() {
        return getActivity().getResources().getStringArray(R.array.LETTERS_SECTIONS);
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 0 covers the rows above the places, so it maps to the top.
        if (section == 0) {
            return 0;
        }
        String[] letters = getSectionLetters();
        // A section past the last letter maps to the place count, without the header offset.
        if (section >= letters.length) {
            return places.getPlaces().size();
        }
        // The offset counts the favorites rows (at least 1, because an empty or loading favorites
        // section still adds one row). With 3 favorites and a letter found at index 10, the result
        // is 10 + 3 + 4 = 17.
        int idx = Math.max(favorites.getFavPlaces().size(), 1);
        // 4 rows precede the places: three titles and the location row
        return places.findIndexByLetter(letters[section].charAt(0)) + idx + 4;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The same offset in reverse. With 2 favorites, idx is 6: positions 0 to 5 give section 0,
        // and position 8 reads the place at index 2.
        int idx = Math.max(favorites.getFavPlaces().size(), 1) + 4;
        if (position < idx) {
            return 0;
        }
        CellPlace place = (CellPlace) places.getPlaces().get(position - idx);
        String[] letters = getSectionLetters();
        // The loop starts at 1 because section 0 stands for the header rows. A name that matches
        // no letter also falls back to 0.
        for (int i = 1; i < letters.length; ++i) {
            if (place.mName.startsWith(letters[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return getSectionLetters();
    }

    @Override
    public void renamePlace(CellPlace place, String newName) {
        // Renaming removes the place and adds a new CellPlaceNormal with the new name at the same
        // coordinates. The add is unconditional, so renaming a place that was not a favorite makes
        // it one.
        favorites.removePlace(place);
        CellPlace newPlace = new CellPlaceNormal(newName,
                place.getLatitude(), place.getLongitude());
        favorites.addPlace(newPlace);
        refreshView();
    }

}
