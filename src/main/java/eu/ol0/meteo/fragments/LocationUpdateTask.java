package eu.ol0.meteo.fragments;

import eu.ol0.meteo.data.LocationProvider;

/**
 * Asks for the user's location for the places list, or marks that no network provider is on.
 */
class LocationUpdateTask implements Runnable {

    final FragmentPlacesList fragment;
    final boolean manual;

    LocationUpdateTask(FragmentPlacesList fragment, boolean manual) {
        this.fragment = fragment;
        this.manual = manual;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        LocationProvider provider = LocationProvider.getInstance(fragment.getActivity());
        if (!provider.isNetworkProviderEnabled()) {
            fragment.locationState = 6;
        } else {
            fragment.locationState = 1;
            provider.requestLocation(manual);
        }
        fragment.refreshView();
    }
}
