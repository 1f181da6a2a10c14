package net.garrimex.data.localize.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unified default config for the contact-us bottom bar style. Remote values are merged over the defaults.
 */
public final class ContactUsStyleDefaults {

    private ContactUsStyleDefaults() {}

    private static JSONObject backgroundFill(String color) throws JSONException {
        return new JSONObject().put("color", color).put("transparency", 1);
    }

    /**
     * A fresh object on every call; an empty object if building fails.
     */
    public static JSONObject defaultContactUsStyle() {
        try {
            return new JSONObject().put("background", backgroundFill(""));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject mergeContactUs(JSONObject remoteOrNull) {
        if (remoteOrNull == null) {
            return defaultContactUsStyle();
        }
        try {
            return deepMerge(defaultContactUsStyle(), remoteOrNull);
        } catch (Exception e) {
            return defaultContactUsStyle();
        }
    }

    /**
     * A new object: objects on both sides merge key by key, any other override value replaces the
     * default.
     */
    private static JSONObject deepMerge(JSONObject defaults, JSONObject overrides) throws JSONException {
        JSONObject result = new JSONObject(defaults.toString());
        JSONArray names = overrides.names();
        if (names == null) {
            return result;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object oVal = overrides.get(key);
            Object dVal = result.opt(key);
            if (oVal instanceof JSONObject && dVal instanceof JSONObject) {
                result.put(key, deepMerge((JSONObject) dVal, (JSONObject) oVal));
            } else {
                result.put(key, oVal);
            }
        }
        return result;
    }
}
