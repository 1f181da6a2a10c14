/*
 * Rebuilds a raw query parameter by parameter, so that signing always sees one fixed encoding.
 */
package net.garrimex.core.net.http.util.interceptor.signing;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * 签名用的查询串: 按原顺序, 每个键和值做 URL 编码 (UTF-8), 以 & 连接; 空查询为 ""。
 */
public abstract class QueryFormatter {

    public static String format(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty pieces, so "a=1&" gives "a=1", but a leading "&" in "&a=1"
        // gives "=&a=1". Text that is already encoded is encoded again, so "%20" becomes "%2520".
        for (String param : query.split("&")) {
            int eq = param.indexOf('=');
            // A parameter without '=' keeps its whole text as the key and gets an empty value, so
            // "a&b=1" becomes "a=&b=1".
            String key = eq < 0 ? param : param.substring(0, eq);
            String value = eq < 0 ? "" : param.substring(eq + 1);
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(encode(key)).append("=").append(encode(value));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
