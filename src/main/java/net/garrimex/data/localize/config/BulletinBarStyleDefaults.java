/*
 * Builds the bulletin bar's default style as a new JSON tree on each call and lays a remote style
 * over it. mergeBulletinBar takes a fresh default tree and passes it with the remote object to
 * deepMerge. deepMerge copies the defaults and recurses wherever both sides hold an object under
 * the same key. A null remote or any failure during the merge gives the plain defaults, so the
 * merge never returns null.
 */
package net.garrimex.data.localize.config;

import net.garrimex.ui.widget.HelpCenterTitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unified default config for the bulletin bar style. Remote values are merged over the defaults.
 */
public final class BulletinBarStyleDefaults {

    private BulletinBarStyleDefaults() {}

    /**
     * A fill with the given colour and transparency fixed at 1; the defaults pass an empty colour.
     */
    private static JSONObject backgroundFill(String color) throws JSONException {
        return new JSONObject().put("color", color).put("transparency", 1);
    }

    /**
     * A gradient that is off and has no colours; the title bar passes direction 2 and the card
     * passes direction 1.
     */
    private static JSONObject defaultGradient(int direction) throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("colors", new JSONArray())
                .put("direction", direction);
    }

    private static JSONObject defaultShadow() throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("color", "#16283C")
                .put("offsetX", 0)
                .put("offsetY", 0)
                .put("blur", 0)
                .put("opacity", 0);
    }

    /**
     * A fresh object on every call; an empty object if building fails.
     */
    public static JSONObject defaultBulletinBarStyle() {
        try {
            return new JSONObject()
                    .put("shadow", defaultShadow())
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

    public static JSONObject mergeBulletinBar(JSONObject remoteOrNull) {
        if (remoteOrNull == null) {
            return defaultBulletinBarStyle();
        }
        try {
            // A fresh default tree on each call, so a caller that edits its result cannot change
            // later defaults.
            return deepMerge(defaultBulletinBarStyle(), remoteOrNull);
        } catch (Exception e) {
            // Any exception drops every remote value, not just the bad one.
            return defaultBulletinBarStyle();
        }
    }

    /**
     * A new object: objects on both sides merge key by key, any other override value replaces the
     * default.
     */
    private static JSONObject deepMerge(JSONObject defaults, JSONObject overrides) throws JSONException {
        // Copied by serializing and parsing again, so the puts below never touch the defaults
        // object passed in.
        JSONObject result = new JSONObject(defaults.toString());
        JSONArray names = overrides.names();
        if (names == null) {
            return result;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object oVal = overrides.get(key);
            Object dVal = result.opt(key);
            // Example: remote {"titleBar":{"titleBold":true}} recurses into titleBar and changes
            // only titleBold, while remote {"shadow":false} replaces the whole shadow object;
            // arrays are never merged, so a remote array replaces the default one.
            if (oVal instanceof JSONObject && dVal instanceof JSONObject) {
                result.put(key, deepMerge((JSONObject) dVal, (JSONObject) oVal));
            } else {
                result.put(key, oVal);
            }
        }
        return result;
    }
}
