/*
 * Polls a health check URL on its own HandlerThread and feeds each good result into
 * MaintenanceState. start stores the URL and interval and posts an immediate MSG_CHECK.
 * handleMessage sends a GET; its callback either applies and caches the parsed config and
 * schedules the next check at the server's interval, or counts a failure and reschedules with
 * exponential backoff, stopping after six failures in a row. The URL, interval, active flag and
 * failure count are volatile because start, stop and the HTTP callback all read and write them.
 */
package net.garrimex.data.logic.health;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.data.logic.maintenance.MaintenanceState;
import net.garrimex.data.model.health.HealthCheckConfig;
import net.garrimex.utils.TLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Polls the health check endpoint on a background thread and feeds the
 * result into {@link MaintenanceState}, backing off on consecutive failures.
 */
public class HealthCheckPoller extends Handler {

    private static final String TAG = "HealthCheckPoller";

    private static final int MSG_CHECK      = 1;
    /**
     * Last-resort interval, used only when neither the preferred value nor
     * Const.HEALTH_CHECK_INIT_FREQ is positive.
     */
    private static final int FALLBACK_FREQ_SECONDS = 300;

    // ==================== config ====================
    private static final int MAX_CONSECUTIVE_FAILURES = 6;
    /**
     * Backoff never exceeds one hour, however many failures have piled up.
     */
    private static final int MAX_BACKOFF_SECONDS = 60 * 60;
    /**
     * Each further consecutive failure doubles the wait.
     */
    private static final double BACKOFF_FACTOR = 2.0;

    private volatile String mUrl;
    private volatile int mFrequency;
    /**
     * The callbacks check this flag so that a request still in flight when stop runs cannot log
     * failures or reschedule polling.
     */
    private volatile boolean mActive = false;
    private volatile int mConsecutiveFailures = 0;

    private static volatile HealthCheckPoller sInstance;

    private HealthCheckPoller() {
        // getLooper on a HandlerThread blocks until the thread's looper exists, so the Handler
        // always gets a ready looper.
        super(createLooper());
    }

    private static Looper createLooper() {
        HandlerThread thread = new HandlerThread("HealthCheckPoller");
        thread.start();
        return thread.getLooper();
    }

    /**
     * Double-checked locking on the volatile field keeps a second instance, and a second
     * HandlerThread, from being created.
     */
    public static HealthCheckPoller getInstance() {
        if (sInstance == null) {
            synchronized (HealthCheckPoller.class) {
                if (sInstance == null) {
                    sInstance = new HealthCheckPoller();
                }
            }
        }
        return sInstance;
    }

    // ==================== entry points ====================

    /**
     * Starts polling with the URL from init, or stops and clears cached state
     * when the URL cannot be resolved.
     */
    public void applyInitHealthConfig(String healthCheckUrl,
                                      int freqSeconds) {
        String resolvedUrl = resolveHealthCheckUrl(healthCheckUrl);
        // An empty or unusable URL from init stops polling and also wipes the cached config and
        // URL.
        if (resolvedUrl == null) {
            stopAndClear();
        } else {
            start(resolvedUrl, freqSeconds);
        }
    }

    /**
     * Starts polling from the cached config, or from the default health
     * status URL when nothing is cached.
     */
    public void startAfterInitFailure() {
        HealthCheckConfig cached = MaintenanceState.getInstance().getCachedConfig();
        String cachedUrl = MaintenanceState.getInstance().getCachedUrl();
        if (cached != null && !TextUtils.isEmpty(cachedUrl)) {
            start(cachedUrl, cached.getFrequency());
        } else {
            // HEALTH_STATUS_PATH may already have been replaced by a relative path from init.
            // Frequency 0 lets resolveNextIntervalSeconds pick the default.
            String fallbackUrl = API.REQUEST_SCHEME + API.HOST_URL + API.HEALTH_STATUS_PATH;
            start(fallbackUrl, 0);
        }
    }

    // ==================== internal entry & control ====================

    /**
     * Start polling.
     *
     * @param checkUrl           health check URL
     * @param initialFreqSeconds initial frequency in seconds
     */
    public void start(String checkUrl, int initialFreqSeconds) {
        if (TextUtils.isEmpty(checkUrl)) {
            return;
        }
        mUrl = checkUrl;
        // A non-positive value falls through to the configured or fallback default.
        mFrequency = resolveNextIntervalSeconds(initialFreqSeconds);
        mConsecutiveFailures = 0;
        mActive = true;

        // Dropping any pending check keeps a restart from running two poll chains side by side.
        removeMessages(MSG_CHECK);
        sendEmptyMessage(MSG_CHECK);
        TLog.d(TAG, "start polling, intervalSec=" + mFrequency);
    }

    public void stop() {
        mActive = false;
        // This clears every pending message on this handler. A request already sent still
        // finishes, but its callback sees mActive false.
        removeCallbacksAndMessages(null);
        TLog.d(TAG, "stop polling");
    }

    public void stopAndClear() {
        stop();
        mConsecutiveFailures = 0;
        MaintenanceState.getInstance().clear();
    }

    // ==================== polling loop ====================

    @Override
    public void handleMessage(@NonNull Message msg) {
        // The URL is copied so that the callback caches the URL this request used, even if start
        // swaps mUrl in the meantime.
        final String checkUrl = mUrl;
        if (TextUtils.isEmpty(checkUrl)) {
            return;
        }

        GarriMexRequest.getInstance().requestGetRaw(checkUrl, new okhttp3.Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // On failure do not update state; back off or stop polling.
                        if (!mActive) {

                            return;
                        }

                        onHealthCheckFailure("onFailure: " + e.getMessage());

                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        if (!mActive) {
                            // The response is still closed when it is ignored, so its connection
                            // is released.
                            response.close();
                            return;
                        }
                        try {
                            int code = response.code();
                            // string() reads the whole body and can throw IOException, which the
                            // catch below counts as a failure.
                            String body = response.body() != null ? response.body().string() : null;
                            HealthCheckConfig config = response.isSuccessful()
                                    ? HealthCheckConfig.fromJson(body) : null;

                            // Success needs a 2xx code and a config that parses. A 2xx whose body
                            // yields no config is a failure.
                            boolean isSuccess = (response.isSuccessful() && config != null);
                            if (isSuccess) {
                                mConsecutiveFailures = 0;
                                MaintenanceState.getInstance().update(config);
                                // The server's frequency becomes the base both for the next poll
                                // and for any later backoff.
                                mFrequency = resolveNextIntervalSeconds(config.getFrequency());
                                MaintenanceState.getInstance().cacheConfig(checkUrl, config);
                                TLog.d(TAG, "healthCheck code=" + code
                                        + " maintenance=" + config.getMaintenance()
                                        + " next=" + mFrequency + "s");
                                scheduleNext(mFrequency);
                            } else {
                                String reason;
                                if (!response.isSuccessful()) {
                                    reason = "httpCode=" + code;
                                } else {
                                    reason = "badJson/emptyBody";
                                }
                                TLog.d(TAG, "healthCheck code=" + code + " failure, reason=" + reason);
                                onHealthCheckFailure(reason);
                            }
                        } catch (IOException e) {
                            TLog.d(TAG, "healthCheck read failed " + e.getMessage());
                            onHealthCheckFailure("readFailed: " + e.getMessage());
                        } finally {
                            // Runs on every path: success, failure and read error.
                            response.close();
                        }
                    }
                }
        );

    }

    private void scheduleNext(int delaySecs) {
        removeMessages(MSG_CHECK);
        // Delay is at least 1 s. Example: 300 s gives jitter in [0, 30000) ms, so the next check
        // lands 300–330 s later.
        int safeDelaySecs = Math.max(1, delaySecs);
        // up to 10% random jitter so clients don't poll in lockstep
        long jitter = (long) (Math.random()
                * safeDelaySecs * 0.1 * 1000.0);
        sendEmptyMessageDelayed(MSG_CHECK, safeDelaySecs * 1000L + jitter);
    }

    // ==================== utils ====================

    /** Resolve next execution interval (in seconds). */
    private static int resolveNextIntervalSeconds(int preferredSeconds) {
        // Example: 0 with Const.HEALTH_CHECK_INIT_FREQ at 0 gives 300.
        if (preferredSeconds > 0) {
            return preferredSeconds;
        }
        if (Const.HEALTH_CHECK_INIT_FREQ > 0) {
            return Const.HEALTH_CHECK_INIT_FREQ;
        }
        return FALLBACK_FREQ_SECONDS;
    }

    private void onHealthCheckFailure(String reason) {
        if (!mActive) {
            return;
        }
        // Example with mFrequency 300: failures 1–4 wait 300, 600, 1200 and 2400 s, failure 5
        // waits 3600 s after the clamp, and failure 6 stops polling.
        int consecutiveFailures = mConsecutiveFailures + 1;
        mConsecutiveFailures = consecutiveFailures;
        if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
            TLog.d(TAG, "healthCheck failure reached max consecutive failures="
                    + consecutiveFailures + ", terminate polling. reason=" + reason);
            stop();
            return;
        }

        int backoffSeconds = computeBackoffSeconds(consecutiveFailures);
        TLog.d(TAG, "healthCheck failure consecutive="
                + consecutiveFailures + ", backoffSeconds=" + backoffSeconds + ". reason=" + reason);
        scheduleNext(backoffSeconds);
    }

    private int computeBackoffSeconds(int consecutiveFailures) {
        // Clamped to at least 1 so the product stays positive.
        int baseSeconds = Math.max(1, mFrequency);
        double candidate = baseSeconds * Math.pow(BACKOFF_FACTOR, consecutiveFailures - 1);
        long rounded = Math.round(candidate);
        // The result always stays in [1, 3600] seconds.
        long clamped = Math.min(MAX_BACKOFF_SECONDS, Math.max(1L, rounded));
        return (int) clamped;
    }

    /**
     * Resolve the health check URL from init.
     * Absolute http(s) URLs are used as they are.
     * A path starting with '/' is stored as {@code API.HEALTH_STATUS_PATH}
     * and resolved against the current host.
     * Anything else yields null.
     */
    private static String resolveHealthCheckUrl(String fromInit) {
        // Null and whitespace-only input both end up empty and are rejected.
        String url = fromInit == null ? "" : fromInit.trim();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // A bare "/" is rejected, because a path needs at least one character after the slash.
        if (url.startsWith("/") && url.length() > 1) {
            // This writes a shared static, so later fallback URLs built in startAfterInitFailure
            // use this path too.
            API.HEALTH_STATUS_PATH = url;
            return API.REQUEST_SCHEME + API.HOST_URL + url;
        }

        return null;
    }
}
