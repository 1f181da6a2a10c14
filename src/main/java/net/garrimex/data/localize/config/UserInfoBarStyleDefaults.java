/*
 * Creates the default JSON style for the user info bar and merges a remote style object over it.
 * defaultUserInfoBarStyle builds a new tree of shadow, corner radius, title bar and card on each
 * call, using small helpers for fills and gradients. mergeUserInfoBar returns that tree directly
 * for a null remote object, otherwise it returns deepMerge's result. It returns the defaults when
 * the merge throws, and nothing is cached or shared between calls.
 */
package net.garrimex.data.localize.config;

import net.garrimex.ui.widget.HelpCenterTitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unified default config for the user info bar style. Remote values are merged over the defaults.
 */
public final class UserInfoBarStyleDefaults {

    private UserInfoBarStyleDefaults() {}

    private static JSONObject backgroundFill(String color) throws JSONException {
        // A null color becomes an empty string, keeping the "color" key a string in every fill
        // built here.
        return new JSONObject().put("color", color != null ? color : "").put("transparency", 1);
    }

    private static JSONObject defaultGradient(int direction) throws JSONException {
        // Gradients default to disabled with no colors; the title bar uses direction 2 and the
        // card uses direction 1.
        return new JSONObject()
                .put("enabled", false)
                .put("colors", new JSONArray())
                .put("direction", direction);
    }

    public static JSONObject defaultUserInfoBarStyle() {
        try {
            // The shadow is built inline and starts disabled with zero offsets, blur and opacity,
            // so a remote override must set "enabled" to turn it on.
            return new JSONObject()
                    .put("shadow", new JSONObject()
                            .put("enabled", false)
                            .put("color", "#16283C")
                            .put("offsetX", 0)
                            .put("offsetY", 0)
                            .put("blur", 0)
                            .put("opacity", 0))
                    .put("borderRadius", 16)
                    .put("titleBar", new JSONObject()
                            .put("mode", HelpCenterTitleBar.MODE_NONE)
                            .put("background", backgroundFill(""))
                            .put("gradient", defaultGradient(2))
                            .put("titleColor", "")
                            .put("titleBold", false)
                            .put("icon", ""))
                    .put("card", new JSONObject()
                            .put("background", backgroundFill(""))
                            .put("gradient", defaultGradient(1))
                            .put("textColor", ""));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject mergeUserInfoBar(JSONObject remoteOrNull) {
        if (remoteOrNull == null) {
            return defaultUserInfoBarStyle();
        }
        try {
            // A failed merge returns the full defaults rather than a partly overridden style.
            return deepMerge(defaultUserInfoBarStyle(), remoteOrNull);
        } catch (Exception e) {
            return defaultUserInfoBarStyle();
        }
    }

    private static JSONObject deepMerge(JSONObject defaults, JSONObject overrides) throws JSONException {
        // Working on a string copy means overlaying keys never modifies the defaults tree given as
        // input.
        JSONObject result = new JSONObject(defaults.toString());
        JSONArray names = overrides.names();
        if (names == null) {
            return result;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object oVal = overrides.get(key);
            Object dVal = result.opt(key);
            // Both values must be objects for a key-by-key merge; anything else is replaced
            // outright. Remote {"shadow":{"enabled":true}} keeps the default shadow color and zero
            // offsets, while {"shadow":false} swaps the whole shadow object for a boolean.
            if (oVal instanceof JSONObject && dVal instanceof JSONObject) {
                result.put(key, deepMerge((JSONObject) dVal, (JSONObject) oVal));
            } else {
                result.put(key, oVal);
            }
        }
        return result;
    }
}
