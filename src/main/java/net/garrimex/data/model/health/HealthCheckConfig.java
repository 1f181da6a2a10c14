/*
 * Holds a maintenance flag, a frequency and a map of text strings, and converts them to and from
 * JSON using org.json. fromJson builds a fresh instance: keys that are missing take the field
 * defaults, and null, empty or malformed input gives null. toJson always writes all three keys.
 * isMaintaining reports maintenance only when the flag equals MAINTENANCE_ACTIVE.
 */
package net.garrimex.data.model.health;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Health check configuration model: maintenance status, frequency and localized text.
 */
public class HealthCheckConfig {

    public static final int MAINTENANCE_NONE = 0;
    public static final int MAINTENANCE_ACTIVE = 1;

    /**
     * Starts at MAINTENANCE_NONE, so isMaintaining is false until set; any value other than 1,
     * such as 2, also counts as not maintaining.
     */
    private int maintenance = MAINTENANCE_NONE;
    private int frequency;
    /**
     * Starts as an empty map, and getText hands out this same map, so edits made by a caller
     * change this instance; setText may store null, which toJson handles.
     */
    private Map<String, String> text = new HashMap<>();

    public int getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(int maintenance) {
        this.maintenance = maintenance;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public Map<String, String> getText() {
        return text;
    }

    public void setText(Map<String, String> text) {
        this.text = text;
    }

    /**
     * Whether currently in maintenance period.
     */
    public boolean isMaintaining() {
        return maintenance == MAINTENANCE_ACTIVE;
    }

    /**
     * Deserialize from JSON string; returns null for empty or malformed input.
     */
    public static HealthCheckConfig fromJson(String jsonStr) {
        // Empty input returns null rather than a default config, so callers must check for null.
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            HealthCheckConfig config = new HealthCheckConfig();
            // optInt falls back to the given default when a key is missing; for example
            // {"frequency":30} gives maintenance 0 and frequency 30.
            config.setMaintenance(json.optInt("maintenance", MAINTENANCE_NONE));
            config.setFrequency(json.optInt("frequency", 0));

            // When "text" is absent or is not an object, the config keeps its initial empty map.
            JSONObject textJson = json.optJSONObject("text");
            if (textJson != null) {
                Map<String, String> textMap = new HashMap<>();
                Iterator<String> keys = textJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    textMap.put(key, textJson.optString(key, ""));
                }
                config.setText(textMap);
            }
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Serialize to JSON string.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("maintenance", maintenance);
            json.put("frequency", frequency);
            JSONObject textJson = new JSONObject();
            // A null map is written as "text":{}, so the output always carries all three keys.
            if (text != null) {
                for (Map.Entry<String, String> entry : text.entrySet()) {
                    textJson.put(entry.getKey(), entry.getValue());
                }
            }
            json.put("text", textJson);
            return json.toString();
        } catch (JSONException e) {
            // A fallback of "{}" read back through fromJson gives a config with all defaults.
            return "{}";
        }
    }
}
