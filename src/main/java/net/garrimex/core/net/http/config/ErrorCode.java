/*
 * Integer error codes for the HTTP layer; the negative values stay clear of HTTP status codes,
 * which RetryHandler checks in the same parameter, and it retries REQUEST_ERROR but never
 * BUSINESS_ERROR.
 */
package net.garrimex.core.net.http.config;

/**
 * 错误码
 */
public class ErrorCode {
    /**
     * 网络请求错误
     */
    public static final int REQUEST_ERROR = -1;
    /**
     * 业务结果失败
     */
    public static final int BUSINESS_ERROR = -2;
    /**
     * 序列化失败
     */
    public static final int SERIALIZE_ERROR = -3;
    /**
     * 任务执行失败
     */
    public static final int CATCH_ERROR = -4;

    public static final int HTTP_SIGN_OR_BLACKLIST_FAILED = 2001;
    public static final int HTTP_TOKEN_INVALID = 2003;
    public static final int HTTP_RATE_LIMIT_EXCEEDED = 2006;

}
