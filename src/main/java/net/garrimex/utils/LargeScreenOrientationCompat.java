package net.garrimex.utils;

import android.app.Activity;
import android.os.Build;

/**
 * From Android 16 (API 36) the system ignores an app's orientation request on large screens
 * (smallest width 600dp and up), so the screen turns freely there.
 */
public class LargeScreenOrientationCompat {

    private static final int API_ANDROID_16 = 36;
    private static final int LARGE_SCREEN_MIN_WIDTH_DP = 600;

    public static boolean ignoresOrientationRestrictions(Activity activity) {
        return activity != null
                && Build.VERSION.SDK_INT >= API_ANDROID_16
                && activity.getResources().getConfiguration().smallestScreenWidthDp >= LARGE_SCREEN_MIN_WIDTH_DP;
    }
}
