package net.garrimex.utils;

/**
 * The older logger's name; it writes through GarriMexLog.
 */
public class TLog {

    public static void d(String tag, String msg) {
        GarriMexLog.d(tag, msg);
    }

    public static void e(String msg) {
        GarriMexLog.e(msg);
    }
}
