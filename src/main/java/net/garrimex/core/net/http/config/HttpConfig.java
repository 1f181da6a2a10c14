/*
 * Two shared OkHttp media types for request bodies: JSON text in UTF-8, and raw bytes.
 */
package net.garrimex.core.net.http.config;

import okhttp3.MediaType;

/**
 * 网络请求配置
 */
public abstract class HttpConfig {
    public static final MediaType MEDIA_JSON = MediaType.get("application/json; charset=utf-8");
    public static final MediaType MEDIA_OBJECT_STREAM = MediaType.get("application/octet-stream");
}
