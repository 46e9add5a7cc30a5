package eu.ol0.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import eu.ol0.meteo.activities.ActivityPlaces;
import eu.ol0.meteo.activities.ActivitySettings;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellPlaceNormal;
import eu.ol0.meteo.data.MeteoBackupAgent;
import eu.ol0.meteo.data.PlaceStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import pl.mp107.eu.ol0.meteo.R;

public class BackupTest extends AppTestBase {

    private Application app;
    private File state;

    @Before
    public void data() {
        app = RuntimeEnvironment.getApplication();
        state = new File(app.getCacheDir(), "backup-state");
        waitUntil(PlaceStore.getInstance(app)::isLoaded);
        PlaceStore.getInstance(app).addPlace(place("Kraków"));
        PlaceStore.getInstance(app).addPlace(new CellPlaceNormal("Działka", 49.9, 19.1));
        ApplicationMeteo.setLanguage(2);
        ApplicationMeteo.setOrientation(1);
        ApplicationMeteo.setWidgetRefresh(0);
        // recorded by the first launch (ActivityStart), as on any phone that ran the app
        ApplicationMeteo.setInstallTime(System.currentTimeMillis());
    }

    private MeteoBackupAgent agent() {
        return BackupAgentController.of(new MeteoBackupAgent()).create().get();
    }

    /** One backup pass from the state file the last pass left; returns the entities written. */
    private List<BackupDataEntity> backup() throws Exception {
        File next = new File(state.getPath() + ".new");
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        try (ParcelFileDescriptor oldState = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_ONLY | ParcelFileDescriptor.MODE_CREATE);
                ParcelFileDescriptor newState = ParcelFileDescriptor.open(next, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            agent().onBackup(oldState, data, newState);
        }
        assertTrue(next.renameTo(state));
        return shadowOf(data).getEntities();
    }

    /** A new device: no settings, no favourites; then the restore of the entities. */
    private void restore(BackupDataEntity... entities) throws Exception {
        settle();
        app.getSharedPreferences("Store", 0).edit().clear().commit();
        for (File stored : app.getDir("DataKeeper", 0).listFiles()) {
            stored.delete();
        }
        dropSingletons();
        BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity entity : entities) {
            input.addEntity(entity);
        }
        BackupDataInput data = input.build();
        try (ParcelFileDescriptor newState = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE)) {
            agent().onRestore(data, 1, newState);
        }
    }

    private static String keys(List<BackupDataEntity> entities) {
        StringBuilder keys = new StringBuilder();
        for (BackupDataEntity entity : entities) {
            keys.append(entity.key()).append(' ');
        }
        return keys.toString().trim();
    }

    @Test
    public void backupWritesOnlyWhatChanged() throws Exception {
        assertEquals("Preferences Favorites", keys(backup()));
        assertEquals("", keys(backup()));
        ApplicationMeteo.setZoom(0);
        assertEquals("Preferences Favorites", keys(backup()));
    }

    @Test
    public void restorePutsFavouritesAndSettingsBack() throws Exception {
        List<BackupDataEntity> saved = backup();
        restore(saved.toArray(new BackupDataEntity[0]));

        Activity places = Robolectric.buildActivity(ActivityPlaces.class).setup().get();
        ListView list = StartMeteo.waitForList(places);
        assertEquals("[Działka]", texts(list.getAdapter().getView(3, null, list)).toString());
        assertEquals("[Kraków, Poland]", texts(list.getAdapter().getView(4, null, list)).toString());
        assertEquals(2, ApplicationMeteo.getNumFavs());
        Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertEquals("Polish", ((TextView) settings.findViewById(R.id.textview_language_value)).getText().toString());
        assertEquals("Portrait", ((TextView) settings.findViewById(R.id.textview_orientation_value)).getText().toString());
        assertEquals("Every 8 hours", ((TextView) settings.findViewById(R.id.textview_widget_refresh_value)).getText().toString());
    }

    @Test
    public void aDamagedEntityIsSkipped() throws Exception {
        List<BackupDataEntity> saved = backup();
        BackupDataEntity favourites = saved.get(1);
        restore(saved.get(0), BackupDataEntity.create("Favorites", Arrays.copyOf(favourites.data(), 12)));

        assertEquals(0, PlaceStore.getInstance(app).getFavPlaces().size());
        assertEquals(2, ApplicationMeteo.getLanguage());
        assertEquals(1, ApplicationMeteo.getOrientation());
    }
}
