/*
 * Reads request and response bodies for inspection and classifies exchanges. A response counts as
 * encrypted when it has an X-EV header and an application/octet-stream content type, and
 * responseToString then decrypts it through CypherHelper before the JSON success test reads it.
 * Response bodies are read through peekBody copies, so the response itself stays readable.
 */
package net.garrimex.core.net.http.util;

import net.garrimex.core.net.http.util.cypher.CypherHelper;
import net.garrimex.core.net.json.JsonHelper;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

/**
 * 网络请求消息工具类
 */
public abstract class HttpMessageUtil {

    /**
     * 请求体转成字符串
     *
     * @param request {@link Request}
     * @return {@link String}
     */
    public static String bodyToString(Request request) {
        byte[] data = bodyToBytes(request);
        // Decodes with the platform default charset; a missing or unreadable body gives an empty
        // string.
        return new String(data);
    }

    /**
     * 请求体转成二进制数据
     *
     * @param request {@link Request}
     * @return {@code byte[]}
     */
    public static byte[] bodyToBytes(Request request) {
        byte[] data = new byte[0];
        RequestBody body = request.body();

        if (body != null) {
            try {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                // Assigned only after a complete read, so a failure leaves the empty array.
                data = buffer.readByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 返回体转成字符串
     *
     * @param response {@link Response}
     */
    public static String responseToString(Response response) {
        String result = "";
        try {
            // peekBody copies the body without consuming the response, so later readers still get
            // it.
            ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);

            if (isEncryptedResponse(response)) {
                result = CypherHelper.decryptToString(responseBody.bytes());
            } else {
                result = responseBody.string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否是成功的业务数据: flag = true 且 code = 0 或 200, 或者 code = 1
     *
     * @param response {@link Response}
     */
    public static boolean isSuccessfulBusinessResponse(Response response) {
        if (response.isSuccessful()) {
            JSONObject jsonObject = JsonHelper.getJsonObject(HttpMessageUtil.responseToString(response));
            int code = jsonObject.optInt("code");
            // code 1 passes whatever flag says; a missing code reads as 0, so {"flag":true} alone
            // passes, while {"flag":true,"code":500} fails.
            return (jsonObject.optBoolean("flag") && (code == 0 || code == 200)) || code == 1;
        }
        return false;
    }

    /**
     * 返回是否有效: HTTP 2xx
     */
    public static boolean isValid(Response response) {
        return response != null && response.isSuccessful();
    }

    /**
     * 请求是否有效: POST 须有非空的请求体
     */
    public static boolean isValid(Request request) {
        // Only POST needs a body; the method name is compared case-sensitively, and other methods
        // pass even without one.
        return request != null && (!"POST".equals(request.method()) || bodyToBytes(request).length > 0);
    }

    /**
     * 返回体是否有效: 成功的业务数据
     */
    public static boolean isBodyValid(Response response) {
        return response != null && isSuccessfulBusinessResponse(response);
    }

    /**
     * 是否有加密的请求体
     */
    public static boolean hasEncryptedRequestBody(Request request) {
        try {
            Headers headers = request.headers();
            RequestBody requestBody = request.body();
            // No body means nothing to decrypt; any exception while reading the type also yields
            // false.
            if (requestBody == null) return false;

            MediaType mediaType = requestBody.contentType();
            return isEncryptedMediaType(mediaType, headers);
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 是否是加密的返回体
     */
    public static boolean isEncryptedResponse(Response response) {
        try {
            Headers headers = response.headers();
            ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);
            MediaType mediaType = responseBody.contentType();
            return isEncryptedMediaType(mediaType, headers);
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 是否是加密的 MediaType
     */
    private static boolean isEncryptedMediaType(MediaType mediaType, Headers headers) {
        if (mediaType != null) {
            // Any X-EV value counts; only the header's presence is tested.
            boolean isEncrypted = headers.get("X-EV") != null;
            // Substring match, so a type carrying parameters such as a charset suffix still
            // matches.
            boolean isBinary = mediaType.toString().contains("application/octet-stream");
            return isEncrypted && isBinary;
        }
        return false;
    }
}
