/*
 * Produces the default JSON style for the search bar and merges a remote style over it.
 * defaultSearchBarStyle builds a new tree on each call: a shadow, corner radius, title bar, card,
 * and an item section that carries its own radius, spacing, shadow, fill and gradient.
 * mergeSearchBar returns that tree as-is for a null remote object, or the result of deepMerge
 * otherwise. Any exception during the merge falls back to the untouched defaults.
 */
package net.garrimex.data.localize.config;

import net.garrimex.ui.widget.HelpCenterTitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unified default config for the search bar style. Remote values are merged over the defaults.
 */
public final class SearchBarStyleDefaults {

    private SearchBarStyleDefaults() {}

    private static JSONObject backgroundFill(String color) throws JSONException {
        return new JSONObject().put("color", color).put("transparency", 1);
    }

    private static JSONObject defaultGradient(int direction) throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("colors", new JSONArray())
                .put("direction", direction);
    }

    /**
     * Each call returns a new object, so the bar-level and item-level shadows below are
     * independent and can be overridden separately.
     */
    private static JSONObject flatShadowDisabled() throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("color", "#16283C")
                .put("offsetX", 0)
                .put("offsetY", 0)
                .put("blur", 0)
                .put("opacity", 0);
    }

    public static JSONObject defaultSearchBarStyle() {
        // If building fails, an empty object is returned, and a later merge then starts from no
        // defaults at all.
        try {
            return new JSONObject()
                    .put("shadow", flatShadowDisabled())
                    .put("borderRadius", 16)
                    .put("titleBar", new JSONObject()
                            .put("mode", HelpCenterTitleBar.MODE_INTEGRATED)
                            .put("background", backgroundFill(""))
                            .put("gradient", defaultGradient(2))
                            .put("titleColor", "")
                            .put("titleBold", true)
                            .put("icon", ""))
                    .put("card", new JSONObject()
                            .put("background", backgroundFill(""))
                            .put("gradient", defaultGradient(1))
                            .put("textColor", ""))
                    .put("item", new JSONObject()
                            .put("borderRadius", 12)
                            .put("space", 12)
                            .put("shadow", flatShadowDisabled())
                            .put("background", backgroundFill(""))
                            .put("gradient", defaultGradient(1)));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject mergeSearchBar(JSONObject remoteOrNull) {
        if (remoteOrNull == null) {
            return defaultSearchBarStyle();
        }
        try {
            // An exception from a malformed override makes the whole remote object be ignored in
            // favour of the defaults.
            return deepMerge(defaultSearchBarStyle(), remoteOrNull);
        } catch (Exception e) {
            return defaultSearchBarStyle();
        }
    }

    private static JSONObject deepMerge(JSONObject defaults, JSONObject overrides) throws JSONException {
        // Copying through toString keeps the freshly built defaults unmodified while keys are
        // written into the result.
        JSONObject result = new JSONObject(defaults.toString());
        JSONArray names = overrides.names();
        if (names == null) {
            return result;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object oVal = overrides.get(key);
            Object dVal = result.opt(key);
            // Recursion happens only when the current value and the override are both objects.
            // Remote {"item":{"space":8}} therefore changes only item.space and keeps the item's
            // default radius of 12, its shadow, fill and gradient.
            if (oVal instanceof JSONObject && dVal instanceof JSONObject) {
                result.put(key, deepMerge((JSONObject) dVal, (JSONObject) oVal));
            } else {
                // Any other override, including an array or an explicit JSON null, replaces the
                // value whole. A remote gradient.colors array therefore replaces the default empty
                // list instead of being appended to it.
                result.put(key, oVal);
            }
        }
        return result;
    }
}
