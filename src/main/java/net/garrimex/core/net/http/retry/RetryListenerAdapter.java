package net.garrimex.core.net.http.retry;

public abstract class RetryListenerAdapter implements RetryListener {

    /**
     * 是否需要重试
     *
     * @param code 错误码
     * @return boolean
     */
    public boolean isRetryNeeded(int code) {
        return false;
    }
}
