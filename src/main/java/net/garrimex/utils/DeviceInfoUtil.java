/*
 * Gathers device and host-app facts into a JSON object through one shared instance. getGameInfo
 * always adds the OS, build, locale and SIM country. It adds the app name, version and package
 * only when the SDK context is set. getSimCountryIso reads the same context and returns "" when it
 * or the telephony service is missing.
 */
package net.garrimex.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The device facts sent along with logins and event logs.
 */
public class DeviceInfoUtil {

    private static final DeviceInfoUtil sInstance = new DeviceInfoUtil();

    private DeviceInfoUtil() {
    }

    public static DeviceInfoUtil getInstance() {
        return sInstance;
    }

    public JSONObject getGameInfo() {
        Context context = GarriMexContext.getInstance().getContext();
        JSONObject info = JsonHelper.getJsonObject();
        JsonHelper.put(info, "os", "android");
        JsonHelper.put(info, "osVersion", Build.VERSION.RELEASE);
        JsonHelper.put(info, "brand", Build.BRAND);
        JsonHelper.put(info, "model", Build.MODEL);
        // Locale.toString gives forms such as "en_US".
        JsonHelper.put(info, "language", Locale.getDefault().toString());
        JsonHelper.put(info, "simCountryIso", getSimCountryIso());
        // Without a context these three keys are left out entirely rather than filled with blanks.
        if (context != null) {
            JsonHelper.put(info, "appName", AppInfoUtil.getAppName(context));
            JsonHelper.put(info, "appVersion", AppInfoUtil.getAppVersion(context));
            JsonHelper.put(info, "packageName", context.getPackageName());
        }
        return info;
    }

    /**
     * "" without a SIM or a context.
     */
    public String getSimCountryIso() {
        Context context = GarriMexContext.getInstance().getContext();
        TelephonyManager manager = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager == null ? null : manager.getSimCountryIso();
        // A null from any earlier step becomes "", so this JSON value is never null.
        return iso == null ? "" : iso;
    }
}
