package net.garrimex.utils;

import android.os.SystemClock;

/**
 * Lets a tap through only when the last one let through is at least the given seconds ago.
 */
public class FastClickValidator {

    private static long lastClickTime;

    public static synchronized boolean validate(float seconds) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < seconds * 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
