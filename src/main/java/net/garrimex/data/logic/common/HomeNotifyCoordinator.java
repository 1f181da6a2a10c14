/*
 * Debounces refetches of the help-center home that are triggered by player-level notify messages.
 * A chat or task refresh on the player topic restarts a single shared timer, but only while the
 * help center is visible, so a burst of messages yields one fetch DEBOUNCE_MS after the last one.
 * Shared state is the visibility flag and a weak fetcher reference, which the appear, disappear,
 * bind and reset calls set. The runnable re-checks both when it fires. The singleton posts to the
 * main looper, while the test instance holds one pending runnable until flushDebounceForTest runs
 * it.
 */
package net.garrimex.data.logic.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;

import net.garrimex.core.net.mqtt.config.MqttTopicConfig;

import org.json.JSONObject;

public final class HomeNotifyCoordinator {

    /**
     * The delay is counted from the most recent qualifying message, not the first.
     */
    static final long DEBOUNCE_MS = 2000L;

    private static final String TYPE_ONGOING_CHAT_REFRESH = "ongoingChatRefresh";
    private static final String TYPE_ONGOING_TASK_REFRESH = "ongoingTaskRefresh";

    public interface HelpCenterHomeFetcher {
        void fetchHelpCenterHome();

        void cancelHelpCenterHome();
    }

    /**
     * Lets production post through a main-looper Handler while tests fire the runnable by hand.
     */
    private interface DebounceScheduler {
        void schedule(Runnable runnable, long delayMs);

        void cancel(Runnable runnable);
    }

    @Nullable
    private final String fixedPlayerLevelNotifyTopic;
    private final DebounceScheduler debounceScheduler;

    /**
     * Set true only by notifyHelpCenterDidAppear and false by disappear and reset; it gates both
     * scheduling and firing.
     */
    private boolean helpCenterVisible;
    /**
     * A weak reference keeps the singleton from holding the fetcher alive, and while it is empty,
     * fire and cancel do nothing.
     */
    private WeakReference<HelpCenterHomeFetcher> homeFetcherRef =
            new WeakReference<>(null);

    // Re-fetches the help center home once the debounce delay elapses, if it is still visible.
    private final Runnable homeDebounceRunnable = new Runnable() {
        @Override
        public void run() {
            // Visibility is re-checked at fire time because it may have changed since the runnable
            // was scheduled.
            if (!helpCenterVisible) {
                return;
            }
            final HelpCenterHomeFetcher fetcher = homeFetcherRef.get();
            if (fetcher == null) {
                return;
            }
            // The fetcher always receives a cancel right before each debounced fetch.
            fetcher.cancelHelpCenterHome();
            fetcher.fetchHelpCenterHome();
        }
    };

    private HomeNotifyCoordinator(
            @Nullable String fixedPlayerLevelNotifyTopic,
            DebounceScheduler debounceScheduler) {
        this.fixedPlayerLevelNotifyTopic = fixedPlayerLevelNotifyTopic;
        this.debounceScheduler = debounceScheduler;
    }

    private static final class Holder {
        private static final HomeNotifyCoordinator INSTANCE = new HomeNotifyCoordinator(
                null, new HandlerDebounceScheduler());
    }

    public static HomeNotifyCoordinator getInstance() {
        return Holder.INSTANCE;
    }

    @NonNull
    public static HomeNotifyCoordinator createForTest(
            @Nullable String fixedPlayerLevelNotifyTopic) {
        return new HomeNotifyCoordinator(fixedPlayerLevelNotifyTopic, new TestDebounceScheduler());
    }

    private void scheduleHomeDebounce() {
        // Messages that arrive while hidden are dropped, not queued, and appearing later does not
        // replay them.
        if (!helpCenterVisible) {
            return;
        }
        // Cancel-then-schedule restarts the timer: messages at 0 ms and 1500 ms give a single run
        // at 3500 ms.
        debounceScheduler.cancel(homeDebounceRunnable);
        debounceScheduler.schedule(homeDebounceRunnable, DEBOUNCE_MS);
    }

    private String resolvePlayerLevelNotifyTopic() {
        if (fixedPlayerLevelNotifyTopic != null) {
            return fixedPlayerLevelNotifyTopic;
        }
        return MqttTopicConfig.getInstance().getPlayerLevelNotifyTopic();
    }

    /**
     * Shared by disappear and reset; it stops both the pending timer and the fetcher's current
     * request.
     */
    private void cancelHomeDebounceAndInFlight() {
        debounceScheduler.cancel(homeDebounceRunnable);
        final HelpCenterHomeFetcher fetcher = homeFetcherRef.get();
        if (fetcher != null) {
            fetcher.cancelHelpCenterHome();
        }
    }

    /**
     * Appearing only clears a pending run; it schedules nothing, so no fetch happens until a
     * qualifying message arrives.
     */
    public void notifyHelpCenterDidAppear() {
        helpCenterVisible = true;
        debounceScheduler.cancel(homeDebounceRunnable);
    }

    public void notifyHelpCenterDidDisappear() {
        helpCenterVisible = false;
        cancelHomeDebounceAndInFlight();
    }

    /**
     * Both conditions must hold: other types on the player topic, or these types on another topic,
     * are ignored.
     */
    public void handleNotifyMessage(String fullTopic, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(fullTopic)) {
            return;
        }

        String type = jsonObject.optString("type", "");
        if (TextUtils.isEmpty(type)) {
            return;
        }

        final String playerTopic = resolvePlayerLevelNotifyTopic();
        if (fullTopic.equals(playerTopic)
                && (TYPE_ONGOING_CHAT_REFRESH.equals(type)
                || TYPE_ONGOING_TASK_REFRESH.equals(type))) {
            scheduleHomeDebounce();
        }
    }

    /**
     * This replaces any earlier binding, so only the latest fetcher gets debounced fetches.
     */
    public void bindHelpCenterHomeFetcher(HelpCenterHomeFetcher fetcher) {
        homeFetcherRef = new WeakReference<>(fetcher);
    }

    /**
     * Dropping the fetcher means a new bind is needed before debounced fetches can reach anything
     * again.
     */
    public void resetForSDKDismiss() {
        helpCenterVisible = false;
        cancelHomeDebounceAndInFlight();
        homeFetcherRef = new WeakReference<>(null);
    }

    @VisibleForTesting
    void flushDebounceForTest() {
        if (debounceScheduler instanceof TestDebounceScheduler) {
            ((TestDebounceScheduler) debounceScheduler).flushPending();
        }
    }

    @VisibleForTesting
    static final class TestDebounceScheduler implements DebounceScheduler {
        /**
         * Holds at most one runnable; schedule overwrites it and ignores delayMs.
         */
        private Runnable pending;

        @Override
        public void schedule(Runnable runnable, long delayMs) {
            pending = runnable;
        }

        @Override
        public void cancel(Runnable runnable) {
            // Uses reference identity, so cancelling some other runnable leaves the pending one in
            // place.
            if (pending == runnable) {
                pending = null;
            }
        }

        void flushPending() {
            if (pending != null) {
                final Runnable r = pending;
                // Clearing before run means a runnable that schedules itself again is not wiped
                // out afterwards.
                pending = null;
                r.run();
            }
        }
    }

    private static final class HandlerDebounceScheduler implements DebounceScheduler {
        /**
         * Bound to the main looper, so the debounced runnable runs on the UI thread whichever
         * thread scheduled it.
         */
        private final Handler handler =
                new Handler(Looper.getMainLooper());

        @Override
        public void schedule(Runnable runnable, long delayMs) {
            handler.postDelayed(runnable, delayMs);
        }

        @Override
        public void cancel(Runnable runnable) {
            handler.removeCallbacks(runnable);
        }
    }
}
