/*
 * Holds a process-wide map from string codes to localized values, filled from a JSON array file by
 * prepareDataSource and read through getString; reset empties it so a later load starts fresh.
 */
package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public enum LocaleStringHelper {
    INSTANCE;

    private final Map<String, String> stringMap = new ConcurrentHashMap<>();

    public void reset() {
        stringMap.clear();
    }

    /**
     * Adds entries without clearing first, so a duplicate code keeps the last value read; any
     * exception ends the loop but keeps entries already added.
     */
    public void prepareDataSource() {
        try {
            String contentFromFile = FileUtil.getContentFromFile(LocalizeUtil.getFileLocation(11));
            if (!TextUtils.isEmpty(contentFromFile)) {
                JSONArray jsonArray = new JSONArray(contentFromFile);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = JsonHelper.getJsonObject(jsonArray, i);
                    stringMap.put(item.optString("code"), item.optString("value"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String code) {
        // Returns null for a code that no load has added.
        return stringMap.get(code);
    }
}
