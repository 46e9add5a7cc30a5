/*
 * Keeps the favourite places in the shared AppContextHelper cache under the "FavPlaces" key and
 * offers lookup, cyclic navigation and edits on them. Each read goes through getFavPlaces, which
 * returns a new list of FavPlace copies. Mutators therefore edit a private list and write the
 * whole list back with cache.put. Matching a CellPlace to a favourite is done by findFavPlace,
 * which add, remove and update all use. Adds and removals also refresh the favourite counter in
 * ApplicationMeteo and may signal a backup change.
 */
package eu.ol0.meteo.data;

import android.content.Context;

import eu.ol0.framework.datakeeper.AppContextHelper;
import eu.ol0.framework.log.ErrorLogger;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.serial.FavPlace;
import eu.ol0.meteo.widget.WidgetStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaceStore {

    private Context mContext;
    private AppContextHelper cache;
    private static PlaceStore instance;
    
    /**
     * Lazily created singleton: the context passed on the first call is kept, and contexts passed
     * later are ignored.
     */
    public static PlaceStore getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        
        instance = new PlaceStore(context);
        return instance;
    }

    private PlaceStore(Context context) {
        mContext = context;
        cache = AppContextHelper.getInstance(context);
    }

    public boolean isLoaded() {
        return cache.isLoaded();
    }

    public List<FavPlace> getFavPlaces() {
        Object object = cache.getObject("FavPlaces");
        
        List<FavPlace> places = new ArrayList<FavPlace>();
        if (object == null) {
            return places;
        }

        // If the cached object is not a List, the cast fails, the error is logged and an empty
        // list is returned.
        List<FavPlace> dataSrc = new ArrayList<FavPlace>();
        try {
            //noinspection unchecked
            dataSrc.addAll((List<FavPlace>) object);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // Data came from a cached (singleton) object, so copy
        for (FavPlace place : dataSrc) {
            places.add(new FavPlace(place));
        }
        
        return places;
    }
    
    public FavPlace getNext(FavPlace place) {
        List<FavPlace> favPlaces = getFavPlaces();

        // indexOf relies on FavPlace.equals. An unknown place gives -1, which the increment turns
        // into 0, so the first favourite is returned. Example: with three favourites and the place
        // at index 2, i becomes 3 and wraps to 0; an empty list returns null.
        int i = favPlaces.indexOf(place);
        if (++i >= favPlaces.size()) {
            i = 0;
        }

        if (favPlaces.size() > i) {
            return favPlaces.get(i);
        } else {
            return null;
        }
    }
    
    public FavPlace getPrevious(FavPlace place) {
        List<FavPlace> favPlaces = getFavPlaces();

        // An unknown place gives -1, which decrements to -2 and wraps to the last index. Example:
        // index 0 of three wraps to 2; an empty list leaves i at -1 and returns null.
        int i = favPlaces.indexOf(place);

        if (--i < 0) {
            i = favPlaces.size() - 1;
        }

        if (favPlaces.size() > i && i >= 0) {
            return favPlaces.get(i);
        } else {
            return null;
        }
    }

    public boolean isFavPlace(CellPlace place) {
        return null != findFavPlace(place);
    }

    /**
     * Returns the position in the stored, sorted list, or -1. For places not of type 2 it always
     * requires equal lat/lon data, getPowiatShort and name, whatever the favourite's type.
     */
    public int indexOfPlace(CellPlace place) {
        
        List<FavPlace> favPlaces = getFavPlaces();
        
        int index = 0;
        for (FavPlace favPlace : favPlaces) {
            
            boolean found = false;
            
            switch (place.getType()) {
                case 2:
                    // Coordinates are compared with ==, so only exactly equal values match.
                    found = (favPlace.getCustomLatitude() == place.getCustomLatitude()
                          && favPlace.getCustomLongitude() == place.getCustomLongitude());
                    break;
                default:
                    found = (favPlace.getLatLonData() == place.getLatLonData()
                          && favPlace.getPowiatShort() == place.getPowiatShort()
                          && favPlace.getName().equals(place.mName));
                    break;
            }
            
            if (found) {
                return index;
            }
            
            index++;
        }
        
        return -1;
    }

    public FavPlace findFavPlace(CellPlace place) {

        for (FavPlace favPlace : getFavPlaces()) {

            // Type 2 places match only on exact custom coordinates. All other places need an equal
            // name. When both sides have the same type, lat/lon data and getPowiatShort must also
            // be equal. Across types, only getPowiatShort is compared, with 304 subtracted from
            // the place's value when the favourite is type 1. Example: a place with 310 matches a
            // type-1 favourite with 6.
            switch (place.getType()) {
                case 2:
                    if (favPlace.getCustomLatitude() == place.getCustomLatitude()
                     && favPlace.getCustomLongitude() == place.getCustomLongitude()) {
                        return favPlace;
                    }
                    break;
                default:
                    if (favPlace.getType() == 1) {
                        if (place.getType() == favPlace.getType()) {
                            if (favPlace.getLatLonData() == place.getLatLonData()
                                    && favPlace.getPowiatShort() == place.getPowiatShort()
                                    && favPlace.getName().equals(place.mName)) {
                                return favPlace;
                            }
                        } else {
                            if (favPlace.getPowiatShort() == place.getPowiatShort() - 304
                                    && favPlace.getName().equals(place.mName)) {
                                return favPlace;
                            }
                        }
                    } else {
                        if (place.getType() == favPlace.getType()) {
                            if (favPlace.getLatLonData() == place.getLatLonData()
                                    && favPlace.getPowiatShort() == place.getPowiatShort()
                                    && favPlace.getName().equals(place.mName)) {
                                return favPlace;
                            }
                        } else {
                            if (favPlace.getPowiatShort() == place.getPowiatShort()
                                    && favPlace.getName().equals(place.mName)) {
                                return favPlace;
                            }
                        }
                    }
                    break;
            }
        }
        return null;
    }

    public void addPlace(CellPlace place) {
        addPlaceAndRefresh(place, true);
    }

    /**
     * Adds only when findFavPlace finds no match. A duplicate leaves the cache, the counter and
     * the backup untouched.
     */
    public void addPlaceAndRefresh(CellPlace place, boolean refresh) {

        List<FavPlace> favPlaces = getFavPlaces();
        FavPlace newFavPlace = new FavPlace(place);

        if (findFavPlace(place) == null) {
            
            favPlaces.add(newFavPlace);
            // Stored order is comparator order, which getNext and getPrevious walk through.
            Collections.sort(favPlaces, FavPlace.sFavPlaceComparator);
            
            // Save back to cache
            cache.put("FavPlaces", true, favPlaces);
            
            // Update counter
            ApplicationMeteo.setNumFavs(favPlaces.size());

            if (refresh) {
                ApplicationMeteo.notifyBackupChanged();
            }
        }
    }

    /**
     * Sorts after each insertion. It writes the cache, the counter and the optional backup notice
     * once, and only if at least one place was new.
     */
    public void addPlaces(List<CellPlace> places, boolean refresh) {
        List<FavPlace> favPlaces = getFavPlaces();
        
        boolean dataChanged = false;
        
        for (CellPlace place : places) {
            FavPlace newFavPlace = new FavPlace(place);

            if (findFavPlace(place) == null) {
                
                favPlaces.add(newFavPlace);
                Collections.sort(favPlaces, FavPlace.sFavPlaceComparator);
                
                dataChanged = true;
            }
        }
        
        if (dataChanged) {
            // Save back to cache
            cache.put("FavPlaces", true, favPlaces);
            
            // Update counter
            ApplicationMeteo.setNumFavs(favPlaces.size());

            if (refresh) {
                ApplicationMeteo.notifyBackupChanged();
            }
        }
    }

    public void removePlace(CellPlace place) {
        List<FavPlace> favPlaces = getFavPlaces();
        FavPlace removedFavPlace = findFavPlace(place);
        if (removedFavPlace != null) {
            
            // List.remove uses FavPlace.equals on the copied list. Unlike adds, a removal always
            // signals a backup change.
            favPlaces.remove(removedFavPlace);
            
            // Save back to cache
            cache.put("FavPlaces", true, favPlaces);

            // Update counter
            ApplicationMeteo.setNumFavs(favPlaces.size());
            
            ApplicationMeteo.notifyBackupChanged();
        }
    }

    public void updatePlace(CellPlace place, ForecastInfo forecastInfo) {

        List<FavPlace> favPlaces = getFavPlaces();
        FavPlace toUpdate = findFavPlace(place);

        // When no favourite matches, toUpdate is null and indexOf gives -1 unless the list holds
        // null, so nothing changes.
        int i = favPlaces.indexOf(toUpdate);
        if (i != -1) {
            // Updates a copy and sets it at the same index, so the position is kept without
            // re-sorting. Only the widgets for that place are refreshed; the counter and the
            // backup notice stay untouched.
            FavPlace favPlace = new FavPlace(favPlaces.get(i));
            favPlace.updateInfo(forecastInfo);

            // Overwrite place for updated info
            favPlaces.set(i, favPlace);

            // Save back to cache
            cache.put("FavPlaces", true, favPlaces);

            WidgetStorage.getInstance(mContext).refreshWidgetsForPlace(favPlace);
        }
    }
}
