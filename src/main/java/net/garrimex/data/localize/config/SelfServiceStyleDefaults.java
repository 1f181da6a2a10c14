/*
 * Supplies the default JSON style for the self-service section, merges remote overrides over it,
 * and resolves two text colors from the merged style. defaultSelfServiceStyle builds a fresh tree,
 * and mergeSelfService overlays a remote object through the recursive deepMerge, falling back to
 * the defaults on null or on failure. The two resolve methods each read one string from a style
 * object and trim it. They return it only if isValidColorHex accepts it, and otherwise return the
 * caller's fallback.
 */
package net.garrimex.data.localize.config;

import android.graphics.Color;

import net.garrimex.ui.widget.HelpCenterTitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unified default config for the self service style. Remote values are merged over the defaults.
 */
public final class SelfServiceStyleDefaults {

    /** Default gap between items (dp). */
    public static final int DEFAULT_ITEM_SPACE_DP = 12;
    /** Default item corner radius (dp). */
    public static final int DEFAULT_ITEM_BORDER_RADIUS_DP = 12;

    private SelfServiceStyleDefaults() {}

    private static JSONObject backgroundFill(String color) throws JSONException {
        // A null color is stored as an empty string, so the "color" key always holds a string.
        return new JSONObject().put("color", color != null ? color : "").put("transparency", 1);
    }

    private static JSONObject defaultGradient(int direction) throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("colors", new JSONArray())
                .put("direction", direction);
    }

    /** Flat shadow (disabled). */
    private static JSONObject flatShadowDisabled() throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("color", "#16283C")
                .put("offsetX", 0)
                .put("offsetY", 0)
                .put("blur", 0)
                .put("opacity", 0);
    }

    /**
     * titleBar.titleColor / card.textColor: hex strings, used only when the value is a valid color hex (e.g. #RRGGBB).
     * Empty string when not configured.
     */
    public static JSONObject defaultSelfServiceStyle() {
        try {
            // The item section takes its radius and spacing from the public constants, so code
            // reading those constants and this default tree agree on both values.
            return new JSONObject()
                    .put("shadow", flatShadowDisabled())
                    .put("borderRadius", 16)
                    .put("titleBar", new JSONObject()
                            .put("mode", HelpCenterTitleBar.MODE_SEPARATED)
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
                            .put("titleLineCount", 2)
                            .put("imageTitleLayout", 1)
                            .put("borderRadius", DEFAULT_ITEM_BORDER_RADIUS_DP)
                            .put("space", DEFAULT_ITEM_SPACE_DP)
                            .put("shadow", flatShadowDisabled()));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject mergeSelfService(JSONObject remoteOrNull) {
        if (remoteOrNull == null) {
            return defaultSelfServiceStyle();
        }
        try {
            // Any exception in the merge throws away the remote object entirely and yields the
            // pure defaults.
            return deepMerge(defaultSelfServiceStyle(), remoteOrNull);
        } catch (Exception e) {
            return defaultSelfServiceStyle();
        }
    }

    /**
     * Section title text color from titleBar.titleColor.
     * Value is used only when it is a valid Android color hex; otherwise returns textFallbackHex.
     */
    public static String resolveSectionTitleColorHex(JSONObject selfServiceStyle, String textFallbackHex) {
        // The fallback is returned unchanged and is not itself validated, so a null fallback comes
        // back as null.
        if (selfServiceStyle == null) {
            return textFallbackHex;
        }
        JSONObject titleBar = selfServiceStyle.optJSONObject("titleBar");
        if (titleBar == null) {
            return textFallbackHex;
        }
        // The value is trimmed before validation. For example, " #FF0000 " resolves to "#FF0000",
        // while the default empty string or an unparseable value returns the fallback.
        String hex = titleBar.optString("titleColor", "").trim();
        if (isValidColorHex(hex)) {
            return hex;
        }
        return textFallbackHex;
    }

    /**
     * Entry row text color from card.textColor.
     * Value is used only when it is a valid Android color hex; otherwise returns textFallbackHex.
     */
    public static String resolveEntryTextColorHex(JSONObject selfServiceStyle, String textFallbackHex) {
        if (selfServiceStyle == null) {
            return textFallbackHex;
        }
        JSONObject card = selfServiceStyle.optJSONObject("card");
        if (card == null) {
            return textFallbackHex;
        }
        // Follows the same rule as the section title: card.textColor is trimmed and used only when
        // valid, so a missing card object or text color gives the fallback.
        String hex = card.optString("textColor", "").trim();
        if (isValidColorHex(hex)) {
            return hex;
        }
        return textFallbackHex;
    }

    private static boolean isValidColorHex(String hex) {
        // Null, empty and whitespace-only strings are rejected before any parsing is attempted.
        if (hex == null || hex.trim().isEmpty()) {
            return false;
        }
        final String trimmed = hex.trim();
        try {
            // Acceptance follows Color.parseColor, so any string it parses without throwing counts
            // as valid, and an IllegalArgumentException marks the value invalid.
            Color.parseColor(trimmed);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        } catch (RuntimeException ignored) {
            // Any other runtime failure from parseColor falls back to this pattern, which accepts
            // "#" followed by exactly 3, 4, 6 or 8 hex digits. For example, "#fff" passes and
            // "#ffff0" does not.
            return trimmed.matches("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8}|[A-Fa-f0-9]{3}|[A-Fa-f0-9]{4})$");
        }
    }

    private static JSONObject deepMerge(JSONObject defaults, JSONObject overrides) throws JSONException {
        // Rebuilding from the string form gives a separate copy, so the defaults passed in stay
        // unchanged.
        JSONObject result = new JSONObject(defaults.toString());
        JSONArray names = overrides.names();
        if (names == null) {
            return result;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object oVal = overrides.get(key);
            Object dVal = result.opt(key);
            // Nested objects merge recursively, while scalars, arrays and type mismatches take the
            // override whole. Remote {"titleBar":{"titleBold":false}} keeps the title bar's
            // default mode, background, gradient and icon.
            if (oVal instanceof JSONObject && dVal instanceof JSONObject) {
                result.put(key, deepMerge((JSONObject) dVal, (JSONObject) oVal));
            } else {
                result.put(key, oVal);
            }
        }
        return result;
    }
}
