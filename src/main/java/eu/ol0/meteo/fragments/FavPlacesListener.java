package eu.ol0.meteo.fragments;

public interface FavPlacesListener {

    void onPlaceSelected(int index);
}
