/*
 * Wraps the private SharedPreferences file "Store" of the application context as a lazily created
 * singleton, which AApplication uses for its settings. Getters return the default when the key is
 * absent. Each put commits synchronously and returns the success flag of commit.
 */
package eu.ol0.framework.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store kept in the application's shared preferences, so that the values survive a
 * restart. The instance is obtained via {@link #getInstance(Context)}.
 */
public class Store
{
    private static Store instance;

    private SharedPreferences preferences;

    /**
     * Synchronized so that two threads cannot both see null and build separate instances; the
     * first context passed wins, and later ones are ignored.
     */
    public static synchronized Store getInstance(Context context)
    {
        if (instance != null)
            return instance;

        instance = new Store(context);

        return instance;
    }

    Store(Context context)
    {
        // The application context keeps the singleton from holding on to an activity that was
        // passed in.
        preferences = context.getApplicationContext().getSharedPreferences("Store", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue)
    {
        return preferences.getInt(key, defaultValue);
    }

    public boolean putInt(String key, int value)
    {
        return preferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defaultValue)
    {
        return preferences.getLong(key, defaultValue);
    }

    public boolean putLong(String key, long value)
    {
        return preferences.edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean putBoolean(String key, boolean value)
    {
        return preferences.edit().putBoolean(key, value).commit();
    }
}
