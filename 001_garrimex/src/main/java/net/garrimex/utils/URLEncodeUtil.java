package net.garrimex.utils;

import android.os.Build;

import androidx.annotation.RestrictTo;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class URLEncodeUtil {
    /**
     * Null or empty input returns "", not null.
     */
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
            result = URLEncoder.encode(toEncodeStr, "UTF-8");

        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    /**
     * Null or empty input returns "".
     */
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
            result = str;
        }

        return result;
    }

}
