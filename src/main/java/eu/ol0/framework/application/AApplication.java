package eu.ol0.framework.application;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import eu.ol0.framework.store.Store;

import java.util.Locale;

/**
 * Base class for the application: keeps the settings in the {@link Store} and runs tasks on the
 * main thread.
 */
public abstract class AApplication extends Application
{
    private static Store store;

    private static Handler handler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        store = Store.getInstance(this);
        handler = new Handler(Looper.getMainLooper());
    }

    public static int getIntSetting(String key, int defaultValue)
    {
        return store.getInt(key, defaultValue);
    }

    public static boolean putIntSetting(String key, int value)
    {
        return store.putInt(key, value);
    }

    public static long getLongSetting(String key, long defaultValue)
    {
        return store.getLong(key, defaultValue);
    }

    public static boolean putLongSetting(String key, long value)
    {
        return store.putLong(key, value);
    }

    public static boolean getBooleanSetting(String key, boolean defaultValue)
    {
        return store.getBoolean(key, defaultValue);
    }

    public static boolean putBooleanSetting(String key, boolean value)
    {
        return store.putBoolean(key, value);
    }

    public static Locale getLocale()
    {
        return Locale.getDefault();
    }

    /**
     * Runs the task on the main thread, after the work already queued there
     */
    public static void postTask(Runnable task)
    {
        handler.post(task);
    }

    /**
     * Called by every AActivity as it comes to the front; the app keeps no state of it
     */
    public static void activityResumed(Activity activity)
    {
    }

    /**
     * Called by every AActivity as it leaves the front
     */
    public static void activityPaused(Activity activity)
    {
    }
}
