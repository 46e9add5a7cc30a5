package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics logger.
 */
public class Logger {

    /** Sets the log level: the stand-in's tracker always logs its events at INFO. */
    public void c(int level) {
    }
}
