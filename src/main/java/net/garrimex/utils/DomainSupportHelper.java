package net.garrimex.utils;

import android.text.TextUtils;

import net.garrimex.common.API;
import net.garrimex.common.ApiConstants;

/**
 * Links the help desk gives without a host ("/path" or "//host/path") are completed with the
 * domain and scheme that the host gave at init.
 */
public class DomainSupportHelper {

    public static String getAdjustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("//")) {
            return API.REQUEST_SCHEME + url.substring(2);
        }
        if (url.startsWith("/")) {
            return ApiConstants.domain + url;
        }
        return url;
    }

    public static String correctDomain(String url) {
        return getAdjustedUrl(url);
    }
}
