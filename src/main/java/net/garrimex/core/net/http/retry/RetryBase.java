package net.garrimex.core.net.http.retry;

/**
 * 可重试请求的基类, 交给 {@link RetryHandler} 作为重试监听
 */
public abstract class RetryBase extends RetryListenerAdapter {
}
