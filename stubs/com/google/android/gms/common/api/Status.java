package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' result status, so that the places classes compile.
 */
public final class Status {
}
