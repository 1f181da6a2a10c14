/*
 * Sends the SDK's HTTP requests through one shared OkHttpClient. A POST first brings the body
 * cipher key in line with AppConfig.keyA, then enqueues the call. The answer goes through three
 * checks in order: HTTP status, business status, and finally the data field. Each result is
 * delivered twice: once posted to the main thread and once directly on OkHttp's thread. Requests
 * are tagged with their URL, so cancelRequest can find them by that URL.
 */
package net.garrimex.core.net.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import net.garrimex.common.AppConfig;
import net.garrimex.core.net.dns.DoHResolver;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.config.ErrorCode;
import net.garrimex.core.net.http.config.HttpConfig;
import net.garrimex.core.net.http.util.HttpMessageUtil;
import net.garrimex.core.net.http.util.cypher.CipherKeys;
import net.garrimex.core.net.http.util.cypher.XxteaCipher;
import net.garrimex.core.net.http.util.interceptor.CypherInterceptor;
import net.garrimex.core.net.http.util.interceptor.HeaderInterceptor;
import net.garrimex.core.net.http.util.interceptor.LogInterceptor;
import net.garrimex.core.net.http.util.interceptor.signing.ServerTime;
import net.garrimex.core.net.http.util.interceptor.signing.SigningInterceptor;
import net.garrimex.core.net.json.JsonHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求: 一个 OkHttpClient, 拦截器依次加公共头、签名(明文)、加密请求体、打印日志。
 * 成功的业务数据把返回体的 data 字段交给回调。
 */
public class GarriMexRequest {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile GarriMexRequest instance;

    /**
     * All calls share this one client, so its dispatcher sees every queued and running call, which
     * cancelRequest relies on.
     */
    private final OkHttpClient client;
    /**
     * The keyA last handed to the cipher; it starts null, so the first non-empty keyA is always
     * applied.
     */
    private String appliedKeyA;

    private GarriMexRequest() {
        // Interceptors run in the order they are added, so signing sees the request before the
        // cipher interceptor changes its body. Host names are resolved through DoHResolver.
        client = new OkHttpClient.Builder()
                .dns(DoHResolver.getInstance().createDnsServer())
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new SigningInterceptor())
                .addInterceptor(new CypherInterceptor())
                .addInterceptor(new LogInterceptor())
                .build();
    }

    public static GarriMexRequest getInstance() {
        if (instance == null) {
            synchronized (GarriMexRequest.class) {
                if (instance == null) {
                    instance = new GarriMexRequest();
                }
            }
        }
        return instance;
    }

    /**
     * The body cipher key follows AppConfig.keyA, which init sets.
     */
    private synchronized void applyCipherKey() {
        // The key is reset only when keyA changes: the same keyA on many requests calls setKey
        // once. An empty keyA leaves the cipher as it is. synchronized keeps two requests from
        // setting it at the same time.
        if (!TextUtils.isEmpty(AppConfig.keyA) && !AppConfig.keyA.equals(appliedKeyA)) {
            XxteaCipher.getInstance().setKey(CipherKeys.getKeyA());
            appliedKeyA = AppConfig.keyA;
        }
    }

    /**
     * POST 一个 JSON 请求体; 被取消的请求不再回调。
     *
     * @return the call, or null if the request could not be built
     */
    public Call requestPostByJson(final String url, JSONObject body, final ReqCallback<String> cb) {
        // String.valueOf turns a null body into the text "null".
        return requestPost(url, RequestBody.create(String.valueOf(body), HttpConfig.MEDIA_JSON), cb);
    }

    /**
     * POST any body (a multipart upload, say), answered as requestPostByJson answers.
     */
    public Call requestPost(final String url, RequestBody body, final ReqCallback<String> cb) {
        Call call;
        // A malformed URL makes the builder throw; the caller then gets CATCH_ERROR through its
        // callbacks and a null Call.
        try {
            applyCipherKey();
            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .post(body)
                    .build();
            call = client.newCall(request);
        } catch (Exception e) {
            deliverFailure(cb, url, ErrorCode.CATCH_ERROR, e.getMessage());
            return null;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A call stopped by cancelRequest also ends up in onFailure, and this check keeps
                // it silent.
                if (!call.isCanceled()) {
                    deliverFailure(cb, url, ErrorCode.REQUEST_ERROR, e.getMessage());
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // The server time is taken from the response before any status check, so
                    // failed responses update it as well.
                    ServerTime.syncServerTime(response);
                    String result = HttpMessageUtil.responseToString(response);
                    // A non-2xx status is passed on as the error code itself, for example 404 with
                    // the raw body as the message.
                    if (!response.isSuccessful()) {
                        deliverFailure(cb, url, response.code(), result);
                    } else if (!HttpMessageUtil.isSuccessfulBusinessResponse(response)) {
                        deliverFailure(cb, url, ErrorCode.BUSINESS_ERROR, result);
                    } else {
                        // optString returns "" when the body has no data field, so success can
                        // carry an empty string.
                        deliverSuccess(cb, JsonHelper.getJsonObject(result).optString("data"));
                    }
                } finally {
                    // The response is closed in finally, even when reading or parsing throws.
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * GET without any processing of the response; the caller reads and closes it.
     */
    public void requestGetRaw(String url, Callback callback) {
        // The URL tag lets cancelRequest match this call too.
        client.newCall(new Request.Builder().url(url).tag(url).get().build()).enqueue(callback);
    }

    /**
     * 取消该 url 上排队中和进行中的请求
     */
    public void cancelRequest(String url) {
        // Queued and running calls are listed separately by the dispatcher, so both lists are
        // searched; every call whose tag equals url is cancelled, not just the first.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (TextUtils.equals(url, (String) call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (TextUtils.equals(url, (String) call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static void deliverSuccess(final ReqCallback<String> cb, final String result) {
        if (cb == null) {
            return;
        }
        // The main-thread variant is only posted, while the async variant runs at once on the
        // current thread, so onAsyncReqSuccess normally runs before onReqSuccess.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onReqSuccess(result);
            }
        });
        cb.onAsyncReqSuccess(result);
    }

    private static void deliverFailure(final ReqCallback<String> cb, final String url, final int code, final String msg) {
        if (cb == null) {
            return;
        }
        // Same pairing as deliverSuccess: onAsyncFailure runs at once on the current thread,
        // before the posted onFailure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onFailure(url, code, msg);
            }
        });
        cb.onAsyncFailure(url, code, msg);
    }
}
