package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics tracker: writes each event to the Android log.
 */
public class Tracker {

    /** Reporting of uncaught exceptions: the stand-in reports nothing. */
    public void f(boolean enable) {
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "event " + hit);
    }
}
