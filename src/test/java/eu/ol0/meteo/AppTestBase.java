package eu.ol0.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import eu.ol0.meteo.activities.ActivityMeteo;
import eu.ol0.meteo.cells.CellPlace;
import eu.ol0.meteo.data.ForecastInfo;
import eu.ol0.meteo.places.PlaceIndex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.meteo.ForecastServer;
import pl.mp107.eu.ol0.meteo.R;

/**
 * Runs each test as the app runs on a phone, with the meteo.pl stand-in as the JVM's http proxy.
 * Robolectric keeps statics between tests but gives each a new application and files, so the
 * app's singletons are dropped after each test (the place index, read-only, is kept).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ForecastServer server;

    private static final String[] SINGLETONS = { "eu.ol0.framework.datakeeper.AppContextHelper",
            "eu.ol0.framework.datakeeper.ViewBinder", "eu.ol0.framework.FrameworkHub",
            "eu.ol0.framework.storage.StorageManager", "eu.ol0.framework.store.Store",
            "eu.ol0.framework.download.FileDownloader", "eu.ol0.meteo.data.PlaceStore",
            "eu.ol0.meteo.data.LocationProvider", "eu.ol0.meteo.data.CommentLoader",
            "eu.ol0.meteo.widget.WidgetStorage" };

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ForecastServer.start(0);
        }
        useProxy(server.port());
        ForecastServer.setComment(null);
        // a phone's screen is in touch mode: its lists select no row by themselves
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    protected static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void dropSingletons() throws Exception {
        settle();
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, as the app's threads post to it. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(10);
        }
    }

    /** Waits for the app's worker threads to end and runs what they posted to the main looper. */
    public static void settle() {
        // twice, 50 ms apart, and with nothing left to run on the main looper, which may start more threads
        waitUntil(() -> appThreadsDone() && sleep(50) && appThreadsDone() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** No thread runs the app's code, nor is an unnamed thread just starting, with no code of its own yet. */
    private static boolean appThreadsDone() {
        return Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                && (Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("eu.ol0."))
                || thread.getKey().getName().startsWith("Thread-")
                && Arrays.stream(thread.getValue()).allMatch(frame -> frame.getClassName().equals("java.lang.Thread"))));
    }

    private static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /** The place of the database with that name. */
    public static CellPlace place(String name) {
        PlaceIndex index = PlaceIndex.getInstance(RuntimeEnvironment.getApplication());
        waitUntil(index::isLoaded);
        for (Object place : index.getPlaces()) {
            if (((CellPlace) place).mName.equals(name)) {
                return (CellPlace) place;
            }
        }
        throw new AssertionError(name);
    }

    /** The forecast screen, opened for the place as the places list opens it. */
    public static ActivityController<ActivityMeteo> forecast(CellPlace place, ForecastInfo stored) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMeteo.class);
        intent.putExtra("ActivityMeteo.CellPlace", place);
        if (stored != null) {
            intent.putExtra("ActivityMeteoFS.MeteoInfo", stored);
        }
        return Robolectric.buildActivity(ActivityMeteo.class, intent).setup();
    }

    public static String state(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textview_meteo_state)).getText().toString();
    }

    /** Waits until the forecast screen's state line says something other than a download in progress. */
    public static String settledState(Activity screen) {
        waitUntil(() -> !state(screen).endsWith("\u2026"));
        return state(screen);
    }

    /** A proxy that answers every page with the page, and the meteograms with 404. */
    public static HttpServer servePage(String page) throws IOException {
        HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/", exchange -> {
            byte[] body = page.getBytes("ISO-8859-2");
            boolean info = !exchange.getRequestURI().getPath().endsWith("mgram_pict.php");
            exchange.sendResponseHeaders(info ? 200 : 404, info ? body.length : -1);
            exchange.getResponseBody().write(info ? body : new byte[0]);
            exchange.close();
        });
        pages.start();
        useProxy(pages.getAddress().getPort());
        return pages;
    }

    /** The texts the view shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
