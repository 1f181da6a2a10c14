/*
 * Signs a request with an MD5 hex digest over a string of appId, nonce and timestamp. The GET
 * query string, or for other methods the request body, is appended after them. The string is
 * salted with a digest of the app secret and timestamp. SigningInterceptor sends the same nonce
 * and timestamp as headers.
 */
package net.garrimex.core.net.http.util.interceptor.signing;

import android.text.TextUtils;

import net.garrimex.common.AppConfig;
import net.garrimex.core.net.http.util.HttpMessageUtil;
import net.garrimex.core.net.http.util.cypher.CypherHelper;

import okhttp3.MediaType;
import okhttp3.Request;

public abstract class SignatureBuilder {

    public static String sign(Request request, String nonce, long timestamp) {
        String method = request.method().toUpperCase();
        StringBuilder queryBuilder = new StringBuilder();

        // add common fields: {appId, nonce, timestamp} -> query
        appendParam(queryBuilder, "appId", AppConfig.appId);
        appendParam(queryBuilder, "nonce", nonce);
        appendParam(queryBuilder, "timestamp", String.valueOf(timestamp));

        // After upper-casing, only GET signs its query; POST and every other method sign the body,
        // so a query on a POST is not covered.
        switch (method) {
            case "GET":
                String queryStr = request.url().query();
                appendQuery(queryBuilder, queryStr);
                break;
            case "POST":
            default:
                appendBody(queryBuilder, request);
                break;
        }

        // For appId a, nonce n and timestamp 1000 with no query or body, this is
        // "appId=a&nonce=n&timestamp=1000&", keeping the trailing '&'.
        String queryString = queryBuilder.toString();
        // The secret never enters the string directly: it is digested together with the timestamp,
        // and that hex digest is appended before the final MD5.
        String hashedAppSecret = CypherHelper.md5Hex(AppConfig.appSecret + timestamp);
        return CypherHelper.md5Hex(queryString + hashedAppSecret);
    }

    private static void appendParam(StringBuilder sb, String key, String value) {
        sb.append(key).append("=").append(value).append("&");
    }

    private static void appendQuery(StringBuilder sb, String query) {
        String encodedParams = QueryFormatter.format(query);
        if (TextUtils.isEmpty(encodedParams)) {
            return;
        }
        sb.append(encodedParams);
    }

    private static void appendBody(StringBuilder sb, Request request) {
        if (request.body() != null) {
            MediaType type = request.body().contentType();
            // A missing body, a missing content type, a subtype found inside "multipart/form-data"
            // or an empty body string each adds nothing.
            if (type == null || "multipart/form-data".contains(type.subtype())) {
                return;
            }
        } else{
            return;
        }

        String body = HttpMessageUtil.bodyToString(request);
        if (TextUtils.isEmpty(body)) {
            return;
        }

        sb.append("body=").append(body);
    }
}
