/*
 * Runs the forecast screen end to end under Robolectric: opening a place, the failure states,
 * stored forecasts, the model and legend buttons, downloading again on tap, and the rules for
 * stored forecast files. Each test opens an activity through forecast and reads the result from
 * three places: the settled state line, the width of the meteogram bitmap and the files in
 * StorageManager. Some tests change static state shared with other tests, such as the proxy port
 * and the ApplicationMeteo low-memory fields. The low-memory fields are put back in a finally
 * block so later tests run with normal memory.
 */
package eu.ol0.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import eu.ol0.framework.cache.CacheManager;
import eu.ol0.framework.cache.ChunkedBuffer;
import eu.ol0.framework.storage.StorageManager;
import eu.ol0.meteo.application.ApplicationMeteo;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.data.ForecastInfo;
import eu.ol0.meteo.data.PlaceStore;
import eu.ol0.meteo.fragments.FragmentError;
import eu.ol0.meteo.serial.FavPlace;
import eu.ol0.meteo.views.MeteoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

import pl.mp107.eu.ol0.meteo.R;

public class ForecastScreenTest extends AppTestBase {

    /**
     * Returns the width of the bitmap the MeteoView shows, or 0 while it has no drawable, so
     * callers can poll until an image arrives. A width of 540 is the meteogram alone; 660 (120 +
     * 540) is the legend beside it.
     */
    private static int imageWidth(Activity screen) {
        BitmapDrawable image = (BitmapDrawable) ((MeteoView) screen.findViewById(R.id.imageview_meteo_image)).getDrawable();
        return image == null ? 0 : image.getBitmap().getWidth();
    }

    private static StorageManager storage() {
        return StorageManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills a new cache buffer with length zero bytes, so the stored file is exactly that long;
     * buffer(3) gives a 3-byte file.
     */
    private static ChunkedBuffer buffer(int length) throws Exception {
        ChunkedBuffer buffer = CacheManager.getInstance().newBuffer();
        buffer.readFrom(new ByteArrayInputStream(new byte[length]));
        return buffer;
    }

    /**
     * Sets the private static fields lowMemory and lowMemoryChecked on ApplicationMeteo to the
     * same value by reflection. Tests pass true to force the low-memory path and false in finally
     * to undo it.
     */
    private static void lowMemory(boolean low) throws Exception {
        for (String name : new String[] { "lowMemory", "lowMemoryChecked" }) {
            Field field = ApplicationMeteo.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, low);
        }
    }

    /**
     * Idles the main looper first so that an error fragment committed just before is attached when
     * it is looked up by its class-name tag.
     */
    private static boolean errorShown(Activity screen) {
        shadowOf(screen.getMainLooper()).idle();
        return screen.getFragmentManager().findFragmentByTag(FragmentError.class.getName()) != null;
    }

    @Test
    public void openingAPlaceDownloadsAndShowsItsMeteogram() {
        CellPlace krakow = place("Kraków");
        // Adding the place as a favourite first lets the test read its stored ForecastInfo back
        // through findFavPlace afterwards.
        PlaceStore.getInstance(RuntimeEnvironment.getApplication()).addPlace(krakow);
        Activity screen = forecast(krakow, null).get();

        assertEquals("OK: model UM", settledState(screen));
        assertEquals(540, imageWidth(screen));
        ForecastInfo info = PlaceStore.getInstance(screen).findFavPlace(krakow).toMeteoInfo();
        assertTrue(info.isValid());
        // Model 0 is the one the state line names UM.
        assertEquals(0, info.mModel);
        // More than 1000 bytes under the info's cache key shows that real meteogram data was
        // stored, not an empty file.
        assertTrue(storage().getFile(info.getCacheKey()).getSize() > 1000);
    }

    @Test
    public void failuresShowTheirStateAndTheErrorOnce() throws Exception {
        // Port 1 makes every connection through the proxy fail.
        useProxy(1);
        Activity screen = forecast(place("Kraków"), null).get();
        assertEquals("No connection to the forecast server", settledState(screen));
        assertTrue(errorShown(screen));

        // A second failing open still shows the state line, but the error fragment is not added
        // again, so the error appears once.
        Activity again = forecast(place("Kraków"), null).get();
        assertEquals("No connection to the forecast server", settledState(again));
        assertFalse(errorShown(again));

        // With the proxy pointing at the test server again, Helsinki reaches the state for
        // unreadable forecast info.
        useProxy(server.port());
        assertEquals("The forecast info could not be read", settledState(forecast(place("Helsinki"), null).get()));

        // The served page carries forecast info, but the meteogram fetch then fails, as the
        // asserted state shows. The server is stopped in finally so later tests do not reach it.
        HttpServer pages = servePage("var act_x = 3;\nvar act_y = 4;\nfcstdate = \"2026121006\";\n");
        try {
            assertEquals("The meteogram could not be downloaded", settledState(forecast(place("Kraków"), null).get()));
        } finally {
            pages.stop(0);
        }
    }

    @Test
    public void aRecentStoredForecastShowsAtOnce() {
        CellPlace krakow = place("Kraków");
        PlaceStore.getInstance(RuntimeEnvironment.getApplication()).addPlace(krakow);
        // The first open downloads and stores the forecast; settledState waits until that is done.
        settledState(forecast(krakow, null).get());
        FavPlace favourite = PlaceStore.getInstance(RuntimeEnvironment.getApplication()).findFavPlace(krakow);

        // With the network now failing, a 540-wide image proves that the second open, given the
        // stored ForecastInfo, draws from storage.
        useProxy(1);
        Activity screen = forecast(krakow, favourite.toMeteoInfo()).get();
        settle();
        assertEquals(540, imageWidth(screen));
    }

    @Test
    public void modelButtonAndMenuSwitchTheModel() {
        Activity screen = forecast(place("Kraków"), null).get();
        settledState(screen);

        // Each tap on the model button or the menu item flips the model between 0 (UM) and 1
        // (COAMPS), and ApplicationMeteo reports the new value.
        screen.findViewById(R.id.imagebutton_model).performClick();
        assertEquals("OK: model COAMPS", settledState(screen));
        assertEquals(1, ApplicationMeteo.getMeteoModel());

        shadowOf(screen).clickMenuItem(R.id.action_model);
        assertEquals("OK: model UM", settledState(screen));
        assertEquals(0, ApplicationMeteo.getMeteoModel());
    }

    @Test
    public void legendButtonShowsAndHidesTheLegend() throws Exception {
        Activity screen = forecast(place("Kraków"), null).get();
        settledState(screen);
        // Polls until the 540-pixel meteogram is drawn before the first tap on the legend.
        waitUntil(() -> imageWidth(screen) == 540);

        screen.findViewById(R.id.imagebutton_legend).performClick();
        assertEquals(120 + 540, imageWidth(screen));
        screen.findViewById(R.id.imagebutton_legend).performClick();
        assertEquals(540, imageWidth(screen));

        // In low-memory mode the legend still appears at once. Its removal is awaited with
        // waitUntil instead of being asserted straight after the tap.
        lowMemory(true);
        try {
            screen.findViewById(R.id.imagebutton_legend).performClick();
            assertEquals(120 + 540, imageWidth(screen));
            screen.findViewById(R.id.imagebutton_legend).performClick();
            waitUntil(() -> imageWidth(screen) == 540);
        } finally {
            lowMemory(false);
        }
    }

    @Test
    public void tapOnTheStateLineDownloadsAgain() {
        CellPlace krakow = place("Kraków");
        PlaceStore.getInstance(RuntimeEnvironment.getApplication()).addPlace(krakow);
        Activity screen = forecast(krakow, null).get();
        settledState(screen);
        String key = PlaceStore.getInstance(screen).findFavPlace(krakow).toMeteoInfo().getCacheKey();
        // Deleting the stored file means the tap must download again; assertNotNull afterwards
        // shows the file was written anew.
        storage().deleteFile(key);

        screen.findViewById(R.id.layout_meteo_summary).performClick();
        // Read before settling, the state line shows the downloading message at once.
        assertEquals("Downloading forecast info\u2026", state(screen));
        assertEquals("OK: model UM", settledState(screen));
        assertNotNull(storage().getFile(key));
    }

    @Test
    public void openingDeletesTheOlderOfTwoStoredForecasts() throws Exception {
        // Three 3-byte files. The first two keys differ only in their third underscore-separated
        // field; the third key differs from the first only in its fourth field.
        ChunkedBuffer buffer = buffer(3);
        storage().writeFile("100_200_2026120900_0_0", buffer);
        storage().writeFile("100_200_2026121000_0_0", buffer);
        storage().writeFile("100_200_2026120900_1_0", buffer);

        settledState(forecast(place("Kraków"), null).get());

        // Of the two keys that match in every other field, only the one with the smaller third
        // field is removed. The key with a different fourth field is a separate entry and is kept.
        assertNull(storage().getFile("100_200_2026120900_0_0"));
        assertNotNull(storage().getFile("100_200_2026121000_0_0"));
        assertNotNull(storage().getFile("100_200_2026120900_1_0"));
        // parse followed by getCacheKey gives back the same key string.
        assertEquals("100_200_2026121000_0_0", ForecastInfo.parse(RuntimeEnvironment.getApplication(), "100_200_2026121000_0_0").getCacheKey());
    }

    @Test
    public void aForecastWrittenAgainIsReadFromItsNewCopy() throws Exception {
        storage().writeFile("100_200_2026121000_0_0", buffer(3));
        // Registers file-system stats for the external storage directory before the second write.
        // The length on disk afterwards is 4, the size of the new buffer, not 3.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        storage().writeFile("100_200_2026121000_0_0", buffer(4));
        assertEquals(4, new File(storage().getFilePath("100_200_2026121000_0_0")).length());
    }
}
