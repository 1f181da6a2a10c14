/*
 * Hands out one shared ApiExecutor, created lazily. Its background work runs on a cached pool of
 * daemon threads, and its UI work runs on the main thread.
 */
package net.garrimex.core.util.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiExecutorFactory {

    private static volatile ApiExecutor handlerExecutor;

    private ApiExecutorFactory() {
    }

    /**
     * Background work runs on a shared pool; UI work is posted to the main looper.
     */
    public static ApiExecutor getHandlerExecutor() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check stops two threads from each creating an executor.
        if (handlerExecutor == null) {
            synchronized (ApiExecutorFactory.class) {
                if (handlerExecutor == null) {
                    handlerExecutor = new HandlerExecutor();
                }
            }
        }
        return handlerExecutor;
    }

    private static final class HandlerExecutor implements ApiExecutor {

        private final ExecutorService background = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "garrimex-api");
            thread.setDaemon(true);
            return thread;
        });

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void runAsync(Runnable runnable) {
            background.execute(runnable);
        }

        @Override
        public void runOnUiThread(Runnable runnable) {
            // On the main thread the runnable runs at once, inline, instead of waiting for a later
            // turn of the looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        }
    }
}
