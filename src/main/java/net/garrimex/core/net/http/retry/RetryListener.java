package net.garrimex.core.net.http.retry;

/**
 * 重试回调接口
 */
public interface RetryListener {

    /**
     * 重试的方法
     */
    void onRetry();

    /**
     * 重试完成回调
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onRetryComplete(int code, String msg);
}
