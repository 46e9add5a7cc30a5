/*
 * Keeps one shared instance that listens for location updates and turns each location into a
 * LocationFix, whose nearest place is then resolved by a NearestPlaceTask on a low-priority
 * thread. requestLocation registers for network-provider updates when that provider is enabled. It
 * also feeds the last known location of the best enabled coarse provider through the same path,
 * and onLocationChanged does the same for each later update. lastFix always holds the most
 * recently received fix.
 */
package eu.ol0.meteo.data;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import eu.ol0.framework.datakeeper.ViewBinder;

public class LocationProvider implements LocationListener {

	private LocationManager locationManager;

	private static LocationProvider instance;
	Context mContext;
	private LocationFix lastFix;
	ViewBinder eventBus;

	/**
	 * Not synchronized; the first caller's Context is kept and later contexts are ignored.
	 */
	public static LocationProvider getInstance(Context ctx) {
		if (instance != null) {
			return instance;
		}
		instance = new LocationProvider(ctx);
		return instance;
	}

	private LocationProvider(Context ctx) {
		mContext = ctx;
		eventBus = ViewBinder.getInstance();
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean isNetworkProviderEnabled() {
		boolean enabled = false;

		try {
			// Any exception from the check is swallowed and reported as disabled.
			enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {

		}

		return enabled;
	}

	public void requestLocation(boolean forceUseNetwork) {
		if (isNetworkProviderEnabled()) {
			try {
				// Updates come at most every 60000 ms or 1000 m; a failed registration is ignored,
				// so the last-known lookup below still runs.
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 60000, 1000,
						instance);
			} catch (Exception e) {
			}
		}

		if (forceUseNetwork) {
			// Clearing lastFix means it stays null if no last known location is found below.
			lastFix = null;
		}

		// use the last known location of the best coarse provider
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Passing true limits the choice to enabled providers; null means none fits.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			Location loc = locationManager.getLastKnownLocation(provider);

			if (loc != null) {
				LocationFix fix = new LocationFix(loc);
				lastFix = fix;

				resolveNearestPlace(lastFix);
			}
		}
	}

	private void resolveNearestPlace(LocationFix fix) {
		// The flag stops one fix from being resolved twice; each new location builds a new fix, so
		// each fix gets its own thread.
		if (!fix.resolving) {
			fix.resolving = true;
			Thread t = new Thread(new NearestPlaceTask(this, fix));
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		LocationFix fix = new LocationFix(location);
		lastFix = fix;

		resolveNearestPlace(lastFix);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
