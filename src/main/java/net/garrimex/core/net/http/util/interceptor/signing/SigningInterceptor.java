/*
 * Attaches a fresh signature to each request whose URL is not excluded. A random UUID nonce and
 * the server-corrected timestamp feed SignatureBuilder, and both travel as headers next to the
 * signature.
 */
package net.garrimex.core.net.http.util.interceptor.signing;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.garrimex.common.ApiConstants;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SigningInterceptor implements Interceptor {

    /**
     * Four exclusions, compared against the whole trimmed URL; the encryption exclusion list has a
     * fifth entry.
     */
    private boolean isExcluded(String url) {
        List<String> noHeaderUrls = Arrays.asList(ApiConstants.EXCLUDED_URL_1,
                ApiConstants.EXCLUDED_URL_2,
                ApiConstants.EXCLUDED_URL_3,
                ApiConstants.EXCLUDED_URL_4);
        return noHeaderUrls.contains(url.trim());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (isExcluded(request.url().toString())) {
            return chain.proceed(request);
        }

        String nonce = UUID.randomUUID().toString();
        // Until ServerTime has synced from a response, the offset is 0 and the plain local time is
        // used.
        long timestamp = ServerTime.getCorrectedTime();
        String signature = SignatureBuilder.sign(request, nonce, timestamp);

        request = request.newBuilder()
                .addHeader("X-SV", "2.0")
                .addHeader("nonce", nonce)
                .addHeader("timestamp", String.valueOf(timestamp))
                .addHeader("sign", signature)
                .build();

        return chain.proceed(request);
    }
}
