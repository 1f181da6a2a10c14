/*
 * Runs a repeating ten-minute timer on an Android Handler and calls a single registered listener
 * on each tick. start arms the first delayed message only once. handleMessage notifies the
 * listener and re-arms the next tick, and stop clears the flag and every pending message. The lazy
 * singleton is bound to the looper of the thread that first calls getInstance.
 */
package net.garrimex.data.logic.auth;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

public class RefreshTokenHandler extends Handler {
    private static RefreshTokenHandler sHandler;
    private static final int REFRESH_TOKEN = 101;
    /**
     * 10 × 60 × 1000 ms = 600000 ms, so ten minutes pass between refreshes.
     */
    private static final long TIMER_INTERVAL = 10 * 60 * 1000;
    private boolean isStarted = false;

    private IOnRefreshTokenListener refreshListener;

    public interface IOnRefreshTokenListener {
        void onRefreshToken();
    }

    public static RefreshTokenHandler getInstance() {
        if (sHandler == null) {
            sHandler = new RefreshTokenHandler();
        }
        return sHandler;
    }

    public void setOnTokenRefreshHandler(IOnRefreshTokenListener listener) {
        this.refreshListener = listener;
    }

    public void start() {
        if (!isStarted) {
            isStarted = true;
            sendEmptyMessageDelayed(REFRESH_TOKEN, TIMER_INTERVAL);
        }
    }

    public void stop() {
        isStarted = false;
        removeMessages(REFRESH_TOKEN);
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case REFRESH_TOKEN:
                if (refreshListener != null) {
                    refreshListener.onRefreshToken();
                    // Re-arming happens only when a listener is set, so without one the cycle ends
                    // after the first tick.
                    sendEmptyMessageDelayed(REFRESH_TOKEN, TIMER_INTERVAL);
                }
                break;
        }
    }
}
