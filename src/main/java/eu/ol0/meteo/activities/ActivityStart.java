/*
 * Runs at app launch and routes the user to a first screen. On the very first launch it records
 * the install time. It then bumps the launch counter and signals a backup change. Next it opens
 * either the forecast for the last viewed favourite or the places list, and finishes itself so it
 * never stays in the back stack.
 */
package eu.ol0.meteo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import eu.ol0.framework.datakeeper.AppContextHelper;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.data.PlaceStore;
import eu.ol0.meteo.serial.FavPlace;

public class ActivityStart extends Activity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launch count is still zero only before the increment below, so this check must come
        // first or the install time would never be set.
        if (ApplicationMeteo.getNumLaunches() == 0) {
            ApplicationMeteo.setInstallTime(System.currentTimeMillis());
        }

        ApplicationMeteo.incrementNumLaunches();
        ApplicationMeteo.notifyBackupChanged();

        openInitialScreen();
        // Finishing right after starting the next screen means Back from that screen leaves the
        // app instead of returning here.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void openInitialScreen() {
        // Called before any favourite data is read below.
        AppContextHelper.getInstance(this).waitUntilLoaded();
        // Reopen the last viewed favourite place if it is still among the favourites
        if (ApplicationMeteo.getNumFavs() > 0) {
            int lastHash = ApplicationMeteo.getLastViewedFavHash();
            // A stored hash of -1 is treated as no last viewed place. A hash matching no current
            // favourite also falls through to the places list.
            if (lastHash != -1) {
                for (FavPlace place: PlaceStore.getInstance(this).getFavPlaces()) {
                    if (place.placeHashCode() == lastHash) {
                        Intent intent = new Intent(this, ActivityMeteo.class);
                        intent.putExtra("ActivityMeteo.CellPlace", place.toCellPlace());
                        intent.putExtra("ActivityMeteoFS.MeteoInfo", place.toMeteoInfo());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        // Returning here keeps the places list from being started as well.
                        return;
                    }
                }
            }
        }

        Intent intent = new Intent(this, ActivityPlaces.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
