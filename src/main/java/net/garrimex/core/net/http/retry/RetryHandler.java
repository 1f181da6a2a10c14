/*
 * Retries a request after a backoff on this Handler's looper: onRequestFailed either posts a
 * delayed message, whose handling calls the listener's onRetry, or resets and calls
 * onRetryComplete. retryCount counts every failure reported since the last reset, and the limit
 * applies to that count.
 */
package net.garrimex.core.net.http.retry;

import android.os.Handler;
import android.os.Message;

import java.util.Random;

import net.garrimex.core.net.http.config.ErrorCode;

/**
 * 重试处理
 */
public class RetryHandler extends Handler {
    /**
     * 系统重试次数
     */
    private int retryCount;

    private final int maxRetryCount;

    /**
     * 重试监听
     */
    private final RetryListenerAdapter listener;

    /**
     * 创建RetryHandler
     *
     * @param retryListenerAdapter 重试回调
     * @param maxRetryCount 最大重试次数
     */
    public RetryHandler(RetryListenerAdapter retryListenerAdapter,int maxRetryCount) {
        this.listener = retryListenerAdapter;
        // A limit below 3 is raised to 3, so 0 or 1 still allows three retries.
        this.maxRetryCount = Math.max(3,maxRetryCount);
    }

    /**
     * 是否需要重试：请求错误和 4xx 状态码会重试，业务错误不重试，其余由监听决定
     *
     * @param code 错误码
     * @return true or false
     */
    private boolean shouldRetry(int code) {
        // Checked first, so the listener can never enable retries for business errors.
        if (code == ErrorCode.BUSINESS_ERROR) {
            return false;
        } else if (code == ErrorCode.REQUEST_ERROR || (code >= 400 && code < 500)) {
            return true;
        } else if (listener != null) {
            return listener.isRetryNeeded(code);
        }
        return false;
    }

    public void reset() {
        removeCallbacksAndMessages(null);
        retryCount = 0;
    }

    /**
     * 请求失败时调用，按需延迟重试，否则回调重试完成
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onRequestFailed(final int code, String msg) {
        // 是否需要重试
        if (shouldRetry(code) && retryCount < maxRetryCount) {
            // 指数退避: 1000, 2000, 4000... 加随机抖动, 最长 32000ms
            int delayMillis = (int) Math.min(1000 * Math.pow(2, retryCount) + new Random().nextInt(1001),32000);
            // The delay uses the count before the increment: the first retry waits 1000–2000 ms,
            // the third 4000–5000 ms, and from the sixth on the 32000 ms cap applies.
            sendEmptyMessageDelayed(0, delayMillis);
            retryCount++;
        } else {
            // Resetting before reporting cancels any pending retry and zeroes the count.
            reset();
            if (listener != null) {
                listener.onRetryComplete(code, msg);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener != null) {
            listener.onRetry();
        }
    }
}
