package eu.ol0.framework.log;

import android.util.Log;

/**
 * Writes the errors the framework and the app catch to the Android log.
 */
public class ErrorLogger
{
    private static final String TAG = "ErrorLogger";

    /**
     * Logs an exception at debug level
     */
    public static void d(Throwable e)
    {
        Log.d(TAG, Log.getStackTraceString(e));
    }

    /**
     * Logs an exception as an error
     */
    public static void log(Throwable e)
    {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    /**
     * Logs an error message
     */
    public static void log(String message)
    {
        Log.e(TAG, message);
    }
}
