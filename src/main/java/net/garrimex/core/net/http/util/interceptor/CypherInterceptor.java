/*
 * Encrypts the body of outgoing POST requests and sends the rebuilt request on down the chain.
 * Excluded URLs, debug mode and every other HTTP method pass through unchanged. The encrypted
 * bytes replace the original body under HttpConfig's object-stream media type.
 */
package net.garrimex.core.net.http.util.interceptor;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.core.net.http.config.HttpConfig;
import net.garrimex.core.net.http.util.HttpMessageUtil;
import net.garrimex.core.net.http.util.cypher.CypherHelper;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class CypherInterceptor implements Interceptor {

    /**
     * Matches the whole trimmed URL string against the five excluded constants, so a URL that
     * differs by a query string or a trailing slash is still encrypted.
     */
    private boolean isExcluded(String url) {
        List<String> noEncryptUrls = Arrays.asList(ApiConstants.EXCLUDED_URL_1, ApiConstants.EXCLUDED_URL_2, ApiConstants.EXCLUDED_URL_3, ApiConstants.EXCLUDED_URL_4, ApiConstants.EXCLUDED_URL_5);
        return noEncryptUrls.contains(url.trim());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (isExcluded(request.url().toString())) {
            return chain.proceed(request);
        }

        if (AppConfig.debugMode || !"POST".equals(request.method())) {
            return chain.proceed(request);
        }

        // The current body is read to bytes and encrypted; newBuilder keeps the URL and headers,
        // so only the body and its media type change.
        byte[] encryptedBinaryBody = CypherHelper.encrypt(HttpMessageUtil.bodyToBytes(request));
        RequestBody newBody = RequestBody.create(HttpConfig.MEDIA_OBJECT_STREAM, encryptedBinaryBody);
        request = request.newBuilder()
                .post(newBody)
                .build();
        return chain.proceed(request);
    }
}
