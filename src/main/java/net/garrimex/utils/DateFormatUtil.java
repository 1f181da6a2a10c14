package net.garrimex.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times are milliseconds since the epoch, shown in the device's time zone.
 */
public class DateFormatUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * A null or empty pattern gives "yyyy-MM-dd HH:mm".
     */
    public static String dateFormat(long timeMillis, String pattern) {
        String format = TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern;
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * The current time.
     */
    public static String dateFormat(String pattern) {
        return dateFormat(System.currentTimeMillis(), pattern);
    }

    /**
     * A duration as "HH:mm:ss", hours not wrapped at a day; "" for none.
     */
    public static String getFormattedMilliSeconds(long durationMillis) {
        if (durationMillis <= 0) {
            return "";
        }
        long seconds = durationMillis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
