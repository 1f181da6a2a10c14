/*
 * Builds the login request's parameters as a new JSON object on each call, from the app config,
 * the user session, the SDK version and the device's game info.
 */
package net.garrimex.data.logic.cs.rpa.helper;

import net.garrimex.BuildConfig;
import net.garrimex.common.AppConfig;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.DeviceInfoUtil;

import org.json.JSONObject;

public class ResponseHelper {

    /**
     * The login request's parameters (the newer twin of LoginHelper.getLoginParams).
     */
    public static JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        JsonHelper.put(params, "appId", AppConfig.appId);
        JsonHelper.put(params, "userId", UserSession.userKey);
        JsonHelper.put(params, "userName", UserSession.userName);
        JsonHelper.put(params, "type", 1);
        // The language sent here is originLanguage, not the language field that the help-center
        // requests send.
        JsonHelper.put(params, "lan", AppConfig.originLanguage);
        JsonHelper.put(params, "sdkVersion", BuildConfig.SDK_VERSION);
        JsonHelper.put(params, "source", "android");
        // The game info goes in as its string form, so the server gets a JSON text, not a nested
        // object.
        JsonHelper.put(params, "gameInfo", DeviceInfoUtil.getInstance().getGameInfo().toString());
        return params;
    }
}
