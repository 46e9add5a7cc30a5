/*
 * Backs up and restores the app's preferences and favorite places as two binary entities,
 * Preferences and Favorites, each built with DataOutputStream and read back field by field in the
 * same order. The state file holds a single long from computeBackupVersion, a hash over the same
 * values the entities carry. onBackup writes the entities only when that hash differs from the
 * stored one or cannot be read. Both operations first flush the shared AppContextHelper, and both
 * end by recording the current hash as the new state.
 */
package eu.ol0.meteo.data;

import android.annotation.TargetApi;
import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import eu.ol0.framework.datakeeper.AppContextHelper;
import eu.ol0.framework.log.ErrorLogger;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.cells.CellPlaceLowHeap;
import eu.ol0.meteo.cells.CellPlaceNormal;
import eu.ol0.meteo.serial.FavPlace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.FROYO)
public class MeteoBackupAgent extends BackupAgent {

    private void flushCache() {
        AppContextHelper cache = AppContextHelper.getInstance(getApplicationContext());
        cache.flush();
    }

    /**
     * The old state is one long from the previous run. On a first backup the file is empty,
     * readLong throws, and the catch writes the entities anyway. The new state always gets the
     * current version, even when writing an entity failed.
     */
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) {

        flushCache();

        FileInputStream instream = new FileInputStream(oldState.getFileDescriptor());
        DataInputStream in = new DataInputStream(instream);

        long currentVersion = computeBackupVersion();

        try {
            long fileVersion = in.readLong();
        
            if (fileVersion != currentVersion) {
                writeEntities(data);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            writeEntities(data);
        } finally {
            try {
                // Record the state we just got
                FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
                DataOutputStream out = new DataOutputStream(outstream);
                out.writeLong(currentVersion);
                out.close();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            
            try {  in.close(); } catch (Exception e) { }
        }
    }

    /**
     * Unknown keys are passed over without reading their data. Each entity is restored in its own
     * try block, so a failure in one is logged and the other still restores.
     */
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {

        flushCache();

        while (data.readNextHeader()) {
            String key = data.getKey();
            
            if (key.equals("Favorites")) {
                try {
                    int dataSize = data.getDataSize();
                    byte[] dataBuf = new byte[dataSize];
                    data.readEntityData(dataBuf, 0, dataSize);
                    restoreFavorites(dataBuf);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            } else if (key.equals("Preferences")) {
                try {
                    int dataSize = data.getDataSize();
                    byte[] dataBuf = new byte[dataSize];
                    data.readEntityData(dataBuf, 0, dataSize);
                    restorePreferences(dataBuf);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }

        // The last thing to do, record the state the restore put us into.
        try {
            // Recording the hash of the restored values lets the next onBackup see no change and
            // skip re-sending the same data.
            FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
            DataOutputStream out = new DataOutputStream(outstream);
            out.writeLong(computeBackupVersion());
            out.close();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Reads in exactly the order and types buildPreferencesData writes: nine ints, a long, an int
     * and a boolean. If the buffer is short, reading stops at the first missing field; setters
     * already called keep their new values.
     */
    private void restorePreferences(byte[] data) {

        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytes);

        try {
            ApplicationMeteo.setLastViewedFavHash(in.readInt(), false);
            ApplicationMeteo.setNumFavs        (in.readInt(), false);
            ApplicationMeteo.setLanguage       (in.readInt(), false);
            ApplicationMeteo.setOrientation    (in.readInt(), false);
            ApplicationMeteo.setZoom           (in.readInt(), false);
            ApplicationMeteo.setVolumeButtons  (in.readInt(), false);
            ApplicationMeteo.setLocalizeMe     (in.readInt(), false);
            ApplicationMeteo.setMeteoModel     (in.readInt(), false);
            ApplicationMeteo.setWidgetRefresh  (in.readInt(), false);
            ApplicationMeteo.setInstallTime    (in.readLong());
            ApplicationMeteo.setNumLaunches    (in.readInt());
            ApplicationMeteo.setWasRated       (in.readBoolean());
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            try {  in.close(); } catch (Exception e) { }
        }
    }

    /**
     * Each record is an int, a short, a UTF name, an int type and two doubles, preceded by a
     * count, matching buildFavoritesData. Type 2 becomes a CellPlaceNormal from the name and
     * custom coordinates; any other type becomes a CellPlaceLowHeap with the packed fields and the
     * type cast to byte.
     */
    private void restoreFavorites(byte[] data) {

        PlaceStore placeStore = PlaceStore.getInstance(getApplicationContext());

        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytes);
        
        List<CellPlace> favorites = new ArrayList<CellPlace>();

        try {
            int numFavs = in.readInt();
            for (int i = 0; i < numFavs; i++) {
                int latLonData = in.readInt();
                short powiatShort = in.readShort();
                String name = in.readUTF();
                int type = in.readInt();
                double customLat = in.readDouble();
                double customLon = in.readDouble();

                switch (type) {
                    case 2:
                        favorites.add(new CellPlaceNormal(name, customLat, customLon));
                        break;
                    default:
                        favorites.add(new CellPlaceLowHeap(name, (short) 0, (short) 0, powiatShort, latLonData, (byte) type));
                        break;
                }
            }
            
            // Runs only after the whole buffer has parsed, so a truncated buffer adds no favorites
            // at all.
            placeStore.addPlaces(favorites, false);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            try {  in.close(); } catch (Exception e) { }
        }
    }

    /**
     * The two entities are written independently; if one fails it is logged and the other is still
     * written.
     */
    private void writeEntities(BackupDataOutput data) {

        try {
            byte[] buffer = buildPreferencesData();
            data.writeEntityHeader("Preferences", buffer.length);
            data.writeEntityData(buffer, buffer.length);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        
        try {
            byte[] buffer = buildFavoritesData();
            data.writeEntityHeader("Favorites", buffer.length);
            data.writeEntityData(buffer, buffer.length);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Chains the two hashes with multiplier 31: with settings hash s and favorites hash f the
     * result is (961 + s) * 31 + f, in wrapping long arithmetic.
     */
    private long computeBackupVersion() {
        long hash = 31;
        hash = hash * 31 + computeSettingsHash();  
        hash = hash * 31 + computeFavoritesHash();
        return hash;
    }

    /**
     * This field order defines the Preferences layout that restorePreferences reads.
     */
    private byte[] buildPreferencesData() {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeInt(ApplicationMeteo.getLastViewedFavHash());
            out.writeInt(ApplicationMeteo.getNumFavs());
            out.writeInt(ApplicationMeteo.getLanguage());
            out.writeInt(ApplicationMeteo.getOrientation());
            out.writeInt(ApplicationMeteo.getZoom());
            out.writeInt(ApplicationMeteo.getVolumeButtons());
            out.writeInt(ApplicationMeteo.getLocalizeMe());
            out.writeInt(ApplicationMeteo.getMeteoModel());
            out.writeInt(ApplicationMeteo.getWidgetRefresh());
            out.writeLong(ApplicationMeteo.getInstallTime());
            out.writeInt(ApplicationMeteo.getNumLaunches());
            out.writeBoolean(ApplicationMeteo.wasRated());
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            try {  out.close(); } catch (Exception e) { }
        }
        return bytes.toByteArray();
    }

    /**
     * Covers the same twelve values that buildPreferencesData writes, with wasRated counted as 1
     * or 0, so changing any backed-up preference changes the hash unless two values happen to
     * collide.
     */
    private long computeSettingsHash() {

        long prefHash = 17 * 31;
        prefHash = prefHash * 31 + ApplicationMeteo.getLastViewedFavHash();
        prefHash = prefHash * 31 + ApplicationMeteo.getNumFavs();
        prefHash = prefHash * 31 + ApplicationMeteo.getLanguage();
        prefHash = prefHash * 31 + ApplicationMeteo.getOrientation();
        prefHash = prefHash * 31 + ApplicationMeteo.getZoom();
        prefHash = prefHash * 31 + ApplicationMeteo.getVolumeButtons();
        prefHash = prefHash * 31 + ApplicationMeteo.getLocalizeMe();
        prefHash = prefHash * 31 + ApplicationMeteo.getMeteoModel();
        prefHash = prefHash * 31 + ApplicationMeteo.getWidgetRefresh();
        prefHash = prefHash * 31 + ApplicationMeteo.getInstallTime();
        prefHash = prefHash * 31 + ApplicationMeteo.getNumLaunches();
        prefHash = prefHash * 31 + (ApplicationMeteo.wasRated() ? 1 : 0);

        return prefHash;
    }

    /**
     * The count goes first so that restoreFavorites knows how many records follow.
     */
    private byte[] buildFavoritesData() {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        PlaceStore placeStore = PlaceStore.getInstance(getApplicationContext());

        List<FavPlace> favPlaces = placeStore.getFavPlaces();

        try {
            out.writeInt(favPlaces.size());
            for (FavPlace favPlace : favPlaces) {
                out.writeInt(favPlace.getLatLonData());
                out.writeShort(favPlace.getPowiatShort());
                out.writeUTF(favPlace.getName());
                out.writeInt(favPlace.getType());
                out.writeDouble(favPlace.getCustomLatitude());
                out.writeDouble(favPlace.getCustomLongitude());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            try {  out.close(); } catch (Exception e) { }
        }

        return bytes.toByteArray();
    }

    /**
     * Uses each favorite's toCellPlace().hashCode(), so it changes only as that hash does, and
     * order matters: the same places in another order give a different value.
     */
    private long computeFavoritesHash() {

        PlaceStore placeStore = PlaceStore.getInstance(getApplicationContext());

        List<FavPlace> favPlaces = placeStore.getFavPlaces();

        // Starts at 527; a single favorite with hash h gives 527 * 31 + h = 16337 + h, and an
        // empty list leaves 527.
        long favHash = 17 * 31;
        for (FavPlace favPlace : favPlaces) {
            favHash = favHash * 31 + favPlace.toCellPlace().hashCode();
        }
        return favHash;
    }
}
