package net.garrimex.core.util.crash.logger;

import android.util.Log;

/**
 * Records faults that the SDK survives, with the throwable that tells where they came from.
 */
public class GarriMexCrashLogger {

    private static final String TAG = "GarriMexCrash";

    public static void warn(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
