package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play Services analytics (an analytics service, not rebuilt): its trackers
 * write the events to the Android log and send nothing. Only the members the app calls.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Dry run on or off: the stand-in never sends, so there is nothing to switch. */
    public void b(boolean dryRun) {
    }

    public Logger k() {
        return logger;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
