package net.garrimex.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs only the last of a burst of actions, once the burst has been quiet for the delay.
 */
public enum DebounceHelper {
    INSTANCE;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public synchronized void debounce(Runnable action, long delayMillis) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = action;
        handler.postDelayed(action, delayMillis);
    }
}
