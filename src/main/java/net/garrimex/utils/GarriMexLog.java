package net.garrimex.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's logcat output, under one tag unless a caller gives its own.
 */
public class GarriMexLog {

    private static final String TAG = "GarriMex";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * One entry: the title, then each part on its own lines, JSON parts indented.
     */
    public static void json(String title, String[] parts) {
        StringBuilder builder = new StringBuilder(String.valueOf(title));
        if (parts != null) {
            for (String part : parts) {
                builder.append('\n').append(prettyJson(part));
            }
        }
        Log.d(TAG, builder.toString());
    }

    private static String prettyJson(String text) {
        try {
            String trimmed = text.trim();
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(2);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(2);
            }
        } catch (Exception ignored) {
        }
        return String.valueOf(text);
    }
}
