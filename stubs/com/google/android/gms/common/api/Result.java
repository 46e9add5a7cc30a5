package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' result of an API call: its status.
 */
public interface Result {

    Status bt();
}
