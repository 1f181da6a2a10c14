/*
 * Lets callers chain org.json lookups and builds with no null checks and no JSONException
 * handling, and converts beans through one shared Gson. Parsing and getters fall back to a fresh
 * empty container. put swallows its failures. opt coerces the found value to the type of the
 * default.
 */
package net.garrimex.core.net.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * org.json helpers that never return null: a missing or malformed value gives an empty object or
 * array, or "" for a string. Beans are mapped by Gson, field name to key.
 */
public class JsonHelper {

    /**
     * Both converters share this one Gson; a Gson instance is thread-safe, so concurrent calls
     * need no locking.
     */
    private static final Gson GSON = new Gson();

    public static JSONObject getJsonObject() {
        return new JSONObject();
    }

    public static JSONObject getJsonObject(String json) {
        // An empty string and text that is not an object both give a new empty object, which the
        // caller cannot tell apart from "{}".
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        // optJSONObject gives null for an index out of range or for an element that is not an
        // object. The new empty object returned then is not linked to the array, so anything put
        // into it is lost.
        JSONObject obj = array == null ? null : array.optJSONObject(index);
        return obj == null ? new JSONObject() : obj;
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        // A missing key or a value that is not an object gives a detached empty object, so puts
        // into it do not reach json.
        JSONObject obj = json == null ? null : json.optJSONObject(key);
        return obj == null ? new JSONObject() : obj;
    }

    public static JSONArray getJsonArray() {
        return new JSONArray();
    }

    public static JSONArray getJsonArray(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONArray();
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /**
     * "" for a missing key or a JSON null (org.json would give "null").
     */
    public static String optString(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    public static void put(JSONObject json, String key, Object value) {
        // A null key is ignored. A JSONException, such as one for a NaN or infinite double, is
        // dropped and leaves json unchanged.
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /**
     * The value in the type of the default: numbers are converted, anything else of another type
     * gives the default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T opt(JSONObject json, String key, T defaultValue) {
        Object value = json == null ? null : json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        // With a null default there is no type to convert to, so the raw value comes back
        // unchecked, and a wrong T fails with ClassCastException at the caller.
        if (defaultValue == null) {
            return (T) value;
        }
        // Any non-null value becomes its text: 12 gives "12", and a nested object gives its JSON.
        if (defaultValue instanceof String) {
            return (T) String.valueOf(value);
        }
        if (defaultValue instanceof Number) {
            // Text is parsed and then narrowed. With default 0, the value "3.7" becomes 3.7 and
            // then 3, because intValue truncates. The value "12abc" gives back the default.
            Number number = value instanceof Number ? (Number) value : parseNumber(value);
            if (number == null) {
                return defaultValue;
            }
            if (defaultValue instanceof Integer) return (T) Integer.valueOf(number.intValue());
            if (defaultValue instanceof Long) return (T) Long.valueOf(number.longValue());
            if (defaultValue instanceof Double) return (T) Double.valueOf(number.doubleValue());
            if (defaultValue instanceof Float) return (T) Float.valueOf(number.floatValue());
        }
        // Other defaults, including Boolean, JSONObject, Short and Byte, need a value of the same
        // class. For example, default false with the text "true" gives false, and a Short default
        // with a JSON integer gives the default.
        return defaultValue.getClass().isInstance(value) ? (T) value : defaultValue;
    }

    private static Number parseNumber(Object value) {
        try {
            // Double.valueOf trims surrounding spaces and accepts forms such as "1e3", "NaN" and
            // "Infinity".
            return Double.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static JSONObject shallowCopy(JSONObject json) {
        JSONObject copy = new JSONObject();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are shared, not copied: nested objects and arrays are the same instances
                // as in json.
                put(copy, key, json.opt(key));
            }
        }
        return copy;
    }

    public static JSONArray wrap(Collection<?> collection) {
        JSONArray array = new JSONArray();
        if (collection != null) {
            for (Object item : collection) {
                // Items are stored as given; unlike toJavaObject, no Gson mapping takes place.
                array.put(item);
            }
        }
        return array;
    }

    /**
     * Null for empty or malformed JSON.
     */
    public static <T> T toJavaObject(String json, Class<T> clazz) {
        try {
            // Gson reports bad syntax or a type mismatch as a JsonParseException subclass, which
            // is a RuntimeException, so both end in null.
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Null for empty or malformed JSON.
     */
    public static <T> List<T> toJavaList(String json, Class<T> clazz) {
        try {
            // getParameterized builds List<clazz>, so each element is mapped to clazz instead of
            // being left as Gson's default maps.
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
