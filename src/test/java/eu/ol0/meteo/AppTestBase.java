package eu.ol0.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.meteo.ForecastServer;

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
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app's worker threads to end and runs what they posted to the main looper. */
    public static void settle() {
        waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("eu.ol0."))));
        shadowOf(Looper.getMainLooper()).idle();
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
