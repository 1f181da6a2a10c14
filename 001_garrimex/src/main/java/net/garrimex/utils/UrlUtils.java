package net.garrimex.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class UrlUtils {

    public static boolean contains(String url, String... targetParameters) {
        if (TextUtils.isEmpty(url) || targetParameters == null || targetParameters.length == 0) {
            return false;
        }
        String[] urlSplits = getUrlSplits(url);
        String query = urlSplits[1];
        if (!TextUtils.isEmpty(query)) {
            List<String> params = Arrays.asList(query.split("&"));
            for (String targetParameter : targetParameters) {
                // Matches whole "key=value" segments, not keys: for "p?x=1&y=2", "x=1" matches but
                // "x" does not.
                if (params.contains(targetParameter)) {
                    return true;
                }
            }
        }
        return false;
    }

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
                String[] parts = param.split("=");
                // Only segments with exactly one "=" survive, so a bare "flag" or "a=b=c" is
                // dropped even when its key is not listed.
                if (parts.length == 2 && !keysToRemove.contains(parts[0])) {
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
            return url;
        }
    }

    /**
     * Always returns two elements; an empty URL yields {"", ""}.
     */
    public static String[] getUrlSplits(String url) {
        String[] urlSplits;
        try {
            if (TextUtils.isEmpty(url)) {
                throw new RuntimeException("The Url is Empty");
            }
            url = getDecodedUrl(url);
            // Limit 2 splits at the first "?" only, so any later "?" stays in the query.
            urlSplits = url.split("\\?", 2);
            if (urlSplits.length != 2) {
                urlSplits = new String[] { urlSplits[0], "" };
            }
        } catch (Exception e) {
            urlSplits = new String[] { "", "" };
        }
        return urlSplits;
    }

    public static String getDecodedUrl(String url) {
        return !TextUtils.isEmpty(url) ? url.replace("&amp;", "&") : url;
    }

}
