/*
 * Application class that, on start, sets up the analytics tracker and compares the installed
 * version code with the saved one, refreshing widgets when it differs. Its static methods read and
 * write named settings through the inherited getters and putters. Most setters come in pairs: the
 * one-argument form forwards with backup set to true, and the two-argument form writes the value
 * and then calls notifyBackupChanged when asked. Widget timing joins the refresh-interval setting,
 * the interval table and the last-update time in shouldUpdateWidget.
 */
package eu.ol0.meteo.application;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import eu.ol0.framework.datakeeper.AppContextHelper;
import eu.ol0.framework.application.AApplication;
import eu.ol0.meteo.widget.MeteoWidgetProvider;

import pl.mp107.eu.ol0.meteo.R;

public class ApplicationMeteo extends AApplication
{
    /**
     * Interval table indexed by the SettingWidgetRefresh value: 0 is 8 hours (28,800,000 ms), 1 is
     * 6, 2 is 4, 3 is 2 and 4 is 1 hour, so a stored value must lie in 0..4.
     */
    private static final long[] WIDGET_REFRESH_MILLIS = { 1000 * 60 * 60 * 8, 1000 * 60 * 60 * 6, 1000 *
            60 *
            60 * 4, 1000 * 60 * 60 * 2, 1000 * 60 * 60 * 1 };

    /**
     * Cached result of isLowMemory; lowMemoryChecked makes the heap check run only once per
     * process.
     */
    private static boolean      lowMemory             = false;
    private static boolean      lowMemoryChecked      = false;

    /**
     * Created lazily by getTracker and then reused.
     */
    private Tracker             tracker;

    public ApplicationMeteo()
    {
        super();
    }

    @Override
    @SuppressLint("SdCardPath")
    public void onCreate()
    {
        super.onCreate();
        AppContextHelper.getInstance(this);

        GoogleAnalytics.getInstance(this).b(false);
        GoogleAnalytics.getInstance(this).k().c(3);
        // Creates the tracker at start-up so later getTracker calls return the same instance.
        getTracker();

        initDefaults();
        checkVersionChange();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create a tracker.
     */
    public synchronized Tracker getTracker()
    {
        if(tracker == null)
        {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.meteo_tracker);
            tracker.f(true);
        }
        return tracker;
    }

    /**
     * If the package lookup fails, versionCode stays -1, which equals the saved default, so
     * nothing happens. On the first launch after install the saved code is -1 and differs from the
     * real one, so widgets are refreshed. The new code is saved before the callback runs.
     */
    private void checkVersionChange()
    {
        int versionCode = -1;
        try
        {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }
        final int oldVersionCode = getSavedVersionCode();

        if(versionCode != oldVersionCode)
        {
            putIntSetting("SettingVersionCode", versionCode);
            onVersionChanged(oldVersionCode, versionCode);
        }
    }

    /**
     * Both version codes are ignored; any version change only triggers a widget update.
     */
    private void onVersionChanged(final int oldVersionCode, final int versionCode)
    {
        MeteoWidgetProvider.updateWidgets(this, false);
    }

    /**
     * The rated flag is saved and backed up before the store is opened, so it stays set even when
     * no market app can handle the link and the toast is shown instead.
     */
    public static void rateApp(final Context context)
    {
        ApplicationMeteo.setWasRated(true);
        notifyBackupChanged();

        final String url = "market://details?id=" + context.getPackageName();
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try
        {
            context.startActivity(intent);
        }
        catch(final ActivityNotFoundException e)
        {
            Toast.makeText(context, context.getResources().getString(R.string.STR_SETTINGS_RATE_NO_MARKET),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The heap limit is compared with 20,000,000 bytes; for example, a 16 MB heap (16,777,216)
     * counts as low memory.
     */
    public static boolean isLowMemory()
    {
        if(lowMemoryChecked)
        {
            return lowMemory;
        }

        lowMemory = Runtime.getRuntime().maxMemory() < 20000000L;
        lowMemoryChecked = true;

        return lowMemory;
    }

    private void initDefaults()
    {
    }

    public static int getNumFavs()
    {
        return getIntSetting("NumFavs", 0);
    }

    /**
     * Language setting 1 forces non-Polish, 2 forces Polish, and any other value, including the
     * default 0, follows whether the locale language code is "pl".
     */
    public static boolean isPolishLanguage()
    {
        boolean polish;
        switch(getLanguage())
        {
        case 1:
            polish = false;
            break;
        case 2:
            polish = true;
            break;
        default:
            polish = getLocale().getLanguage().equals("pl");
            break;
        }

        return polish;
    }

    public static void setNumFavs(final int numFavs)
    {
        setNumFavs(numFavs, true);
    }

    public static boolean wasRated()
    {
        return getBooleanSetting("SettingWasRated", false);
    }

    public static void setWasRated(final boolean wasRated)
    {
        putBooleanSetting("SettingWasRated", wasRated);
    }

    public static int getNumLaunches()
    {
        return getIntSetting("SettingNumLaunches", 0);
    }

    public static void incrementNumLaunches()
    {
        putIntSetting("SettingNumLaunches", getNumLaunches() + 1);
    }

    public static void setNumLaunches(final int newValue)
    {
        putIntSetting("SettingNumLaunches", newValue);
    }

    /**
     * Whole days, truncated: an install 36 hours ago gives 1. With no saved install time,
     * getInstallTime returns the current time, so the result is 0.
     */
    public static int getDaysSinceInstall()
    {
        return (int) ((System.currentTimeMillis() - getInstallTime()) / 1000 / 60 / 60 / 24);
    }

    public static int getSavedVersionCode()
    {
        return getIntSetting("SettingVersionCode", -1);
    }

    /**
     * Defaults to the current time, so an unset install time reads as just installed.
     */
    public static long getInstallTime()
    {
        return getLongSetting("SettingInstallTime", System.currentTimeMillis());
    }

    public static void setInstallTime(final long time)
    {
        putLongSetting("SettingInstallTime", time);
    }

    public static long getLastWidgetUpdate()
    {
        return getLongSetting("SettingLastWidgetUpdate", 0L);
    }

    public static void setLastWidgetUpdate(final long time)
    {
        putLongSetting("SettingLastWidgetUpdate", time);
    }

    /**
     * Returns the result of the write; the backup notification is sent whether or not the write
     * succeeded.
     */
    public static boolean setNumFavs(final int numFavs, final boolean backup)
    {
        final boolean res = putIntSetting("NumFavs", numFavs);
        if(backup)
        {
            notifyBackupChanged();
        }
        return res;
    }

    public static boolean setVolumeButtons(final int setVal)
    {
        return setVolumeButtons(setVal, true);
    }

    public static boolean setVolumeButtons(final int setVal, final boolean backup)
    {
        final boolean res = putIntSetting("SettingVolumeButtons", setVal);
        if(backup)
        {
            notifyBackupChanged();
        }
        return res;
    }

    public static boolean setLocalizeMe(final int setVal)
    {
        return setLocalizeMe(setVal, true);
    }

    public static boolean setLocalizeMe(final int setVal, final boolean backup)
    {
        final boolean res = putIntSetting("SettingLocalizeMe", setVal);
        if(backup)
        {
            notifyBackupChanged();
        }
        return res;
    }

    public static boolean setMeteoModel(final int model)
    {
        return setMeteoModel(model, true);
    }

    public static boolean setMeteoModel(final int model, final boolean backup)
    {
        final boolean res = putIntSetting("SettingMeteoModel", model);
        if(backup)
        {
            notifyBackupChanged();
        }
        return res;
    }

    public static int getLastViewedFavHash()
    {
        return getIntSetting("LastViewedFavHash", -1);
    }

    /**
     * Clamped to at most 1, so a stored 5 reads as 1; negative values pass through unchanged.
     */
    public static int getMeteoModel()
    {
        return Math.min(getIntSetting("SettingMeteoModel", 0), 1);
    }

    public static int getZoom()
    {
        return getIntSetting("SettingZoom", 1);
    }

    public static int getLocalizeMe()
    {
        return getIntSetting("SettingLocalizeMe", 1);
    }

    public static int getVolumeButtons()
    {
        return getIntSetting("SettingVolumeButtons", 0);
    }

    public static int getWidgetRefresh()
    {
        return getIntSetting("SettingWidgetRefresh", 2);
    }

    /**
     * Maps the stored index to milliseconds; for example, the default index 2 gives 14,400,000 ms
     * (4 hours).
     */
    public static long getWidgetRefreshMillis()
    {
        return WIDGET_REFRESH_MILLIS[getWidgetRefresh()];
    }

    /**
     * Current wall time minus elapsed realtime is the wall-clock boot time. A last update of 0
     * (never updated) is always before it, so the first check returns true. Otherwise, with a
     * 4-hour interval, an update 5 hours ago also returns true.
     */
    public static boolean shouldUpdateWidget()
    {
        // Update if the last update happened before the last boot or the refresh interval has passed
        return getLastWidgetUpdate() < System.currentTimeMillis() - SystemClock.elapsedRealtime() ||
                System
                        .currentTimeMillis()
                        - getLastWidgetUpdate() > getWidgetRefreshMillis();
    }

    /**
     * The backup API needs API level 8 (Froyo); on older devices the call is skipped. The package
     * name passed is fixed rather than read from the context.
     */
    @SuppressLint("NewApi")
    public static void notifyBackupChanged()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            BackupManager.dataChanged("eu.ol0.meteo");
        }
    }

    public static boolean setZoom(final int zoom)
    {
        return setZoom(zoom, true);
    }

    public static boolean setZoom(final int zoom, final boolean backup)
    {
        // The backup flag is not used for the zoom setting
        return putIntSetting("SettingZoom", zoom);
    }

    public static boolean setLastViewedFavHash(final int hash)
    {
        return setLastViewedFavHash(hash, true);
    }

    public static boolean setLastViewedFavHash(final int hash, final boolean backup)
    {
        final boolean res = putIntSetting("LastViewedFavHash", hash);
        if(backup)
        {
            notifyBackupChanged();
        }
        return res;
    }

    public static int getLanguage()
    {
        return getIntSetting("SettingLanguage", 0);
    }

    public static int getOrientation()
    {
        return getIntSetting("SettingOrientation", 0);
    }

    public static boolean setLanguage(final int val)
    {
        return setLanguage(val, true);
    }

    public static boolean setLanguage(final int val, final boolean backup)
    {
        final boolean res = putIntSetting("SettingLanguage", val);
        if(backup)
        {
            notifyBackupChanged();
        }
        return res;
    }

    public static boolean setOrientation(final int val)
    {
        return setOrientation(val, true);
    }

    public static boolean setOrientation(final int val, final boolean backup)
    {
        final boolean res = putIntSetting("SettingOrientation", val);
        if(backup)
        {
            notifyBackupChanged();
        }
        return res;
    }

    public static boolean setWidgetRefresh(final int pos)
    {
        return setWidgetRefresh(pos, true);
    }

    /**
     * The stored position is later used as an index into WIDGET_REFRESH_MILLIS, so it must be
     * 0..4.
     */
    public static boolean setWidgetRefresh(final int pos, final boolean backup)
    {
        final boolean res = putIntSetting("SettingWidgetRefresh", pos);
        if(backup)
        {
            notifyBackupChanged();
        }
        return res;
    }
}
