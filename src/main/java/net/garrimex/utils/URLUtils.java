/*
 * Helpers that treat a URL as plain text. getUrlSplits turns each "&amp;" into "&" and cuts at the
 * first "?", giving a base and a query that contains, removeParametersFromUrl and getQueryParam
 * then split on "&". A missing query becomes "", and an empty or null URL gives two empty strings,
 * so callers can read index 1 without checks. encode and decode wrap the UTF-8 URL codecs and
 * return "" for null or empty input.
 */
package net.garrimex.utils;

import android.os.Build;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class URLUtils {

    /**
     * True when any target equals a whole query segment: "a=1" matches only "a=1", and a bare "a"
     * matches a valueless "a" segment but not "a=1".
     */
    public static boolean contains(String url, String... targetParameters) {
        if (TextUtils.isEmpty(url) || targetParameters == null || targetParameters.length == 0) {
            return false;
        }
        String[] urlSplits = getUrlSplits(url);
        String query = urlSplits[1];
        if (!TextUtils.isEmpty(query)) {
            List<String> params = Arrays.asList(query.split("&"));
            for (String targetParameter : targetParameters) {
                if (params.contains(targetParameter)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: for "p?a=1&amp;b=2" with key "a", the split gives "p" and "a=1&b=2", and the result
     * is "p?b=2".
     */
    public static String removeParametersFromUrl(String url, String... keys) {
        if (TextUtils.isEmpty(url) || keys == null || keys.length == 0) {
            return url;
        }

        try {
            String[] urlSplits = getUrlSplits(url);
            String query = urlSplits[1];
            if (TextUtils.isEmpty(query)) {
                return url;
            }

            List<String> keysToRemove = Arrays.asList(keys);
            String[] params = query.split("&");
            StringBuilder newQueryBuilder = new StringBuilder();
            for (String param : params) {
                String[] parts = param.split("=", 2);
                // A segment is kept whole unless its key is listed: "flag", "a=" and "a=b=c" stay.
                if (!keysToRemove.contains(parts[0])) {
                    if (newQueryBuilder.length() > 0) {
                        newQueryBuilder.append("&");
                    }
                    newQueryBuilder.append(param);
                }
            }
            // The result keeps the decoded "&amp;", and the "?" is omitted when no parameters
            // remain.
            return urlSplits[0] + (newQueryBuilder.length() > 0 ? "?" + newQueryBuilder : "");
        } catch (Exception e) {
            // Any exception returns the input as given, still holding "&amp;".
            return url;
        }
    }

    public static String[] getUrlSplits(String url) {
        String[] urlSplits;
        try {
            if (TextUtils.isEmpty(url)) {
                throw new RuntimeException("The Url is Empty");
            }
            url = getDecodedUrl(url);
            // Limit 2 keeps later "?" characters in the query, so "p?x?y" gives "p" and "x?y".
            urlSplits = url.split("\\?", 2);
            // A URL without "?" splits into one element, which is padded with an empty query.
            if (urlSplits.length != 2) {
                urlSplits = new String[] { urlSplits[0], "" };
            }
        } catch (Exception e) {
            // Reached for null or empty input through the throw above, so the result always has
            // two elements.
            urlSplits = new String[] { "", "" };
        }
        return urlSplits;
    }

    public static String getDecodedUrl(String url) {
        // Only "&amp;" is replaced, and other entities stay as they are.
        return !TextUtils.isEmpty(url) ? url.replace("&amp;", "&") : url;
    }

    /**
     * The decoded value of the first "key=value" segment of the query; "" when the key is not
     * there.
     */
    public static String getQueryParam(String url, String key) {
        String query = getUrlSplits(url)[1];
        if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(key)) {
            for (String param : query.split("&")) {
                String[] parts = param.split("=", 2);
                // Segments without "=" are skipped, and values are decoded only after splitting,
                // so "%26" in a value stays within it.
                if (parts.length == 2 && key.equals(parts[0])) {
                    return decode(parts[1]);
                }
            }
        }
        return "";
    }

    public static String encode(String str) {
        if ((null == str) || str.equals("")) {
            return "";
        }

        String result;
        try {
            String toEncodeStr = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                toEncodeStr = new String(str.getBytes(), StandardCharsets.UTF_8);
            }
            // Form encoding turns spaces into "+".
            result = URLEncoder.encode(toEncodeStr, "UTF-8");

        } catch (Exception e) {
            // Failure yields "", whereas decode falls back to its input.
            result = "";
        }

        return result;
    }

    public static String decode(String str) {
        if ((null == str) || str.equals("")) {
            return "";
        }

        String result;
        try {
            String toDecodeStr = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                toDecodeStr = new String(str.getBytes(), StandardCharsets.UTF_8);
            }
            result = URLDecoder.decode(toDecodeStr, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            // A malformed escape such as a lone "%" returns the input unchanged.
            result = str;
        }

        return result;
    }

}
