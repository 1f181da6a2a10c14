/*
 * Adds version, authentication, SDK and app identity headers to each request before it proceeds.
 * The values are read from AppConfig, UserSession and BuildConfig on every call, so a token change
 * applies to the next request.
 */
package net.garrimex.core.net.http.util.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import net.garrimex.BuildConfig;
import net.garrimex.common.AppConfig;
import net.garrimex.common.UserSession;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();

        if (!AppConfig.debugMode) {
            builder.addHeader("X-EV", "1.0");
        }

        // Both headers depend on the access token; a null or empty token sends neither.
        if (!TextUtils.isEmpty(UserSession.accessToken)) {
            builder.addHeader("authentication", String.format("Bearer %s", UserSession.accessToken));
            builder.addHeader("X-AV", "1.0");
        }

        // OkHttp's addHeader appends rather than replaces, so a request that already carries one
        // of these names ends up with two values.
        builder.addHeader("sdkversion", BuildConfig.SDK_VERSION)
                .addHeader("appId", AppConfig.appId);

        Request request = builder.build();
        return chain.proceed(request);
    }
}
