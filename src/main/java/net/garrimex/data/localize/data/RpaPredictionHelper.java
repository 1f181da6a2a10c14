/*
 * Loads a JSON array file into a shared map from each item's question text to its
 * similarityQuestion array, which callers read through getRpaMapping. prepareDataSource only adds
 * and overwrites, so questions dropped from the file stay until reset is called.
 */
package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public enum RpaPredictionHelper {
    /**
     * instance of this enum
     */
    INSTANCE;

    /**
     * Key is the question text, value is its "similarityQuestion" array
     */
    private final ConcurrentHashMap<String, JSONArray> rpaMapping = new ConcurrentHashMap<>();

    /**
     * Returns the live map itself, so changes made by a caller show in every later read.
     */
    public ConcurrentHashMap<String, JSONArray> getRpaMapping() {
        return rpaMapping;
    }

    public void reset(){
        rpaMapping.clear();
    }

    public void prepareDataSource() {
        try {
            String contentFromFile = FileUtil.getContentFromFile(LocalizeUtil.getFileLocation(2));
            if (!TextUtils.isEmpty(contentFromFile)) {
                JSONArray jsonArray = new JSONArray(contentFromFile);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = JsonHelper.getJsonObject(jsonArray, i);
                    String question = JsonHelper.optString(item, "question");
                    JSONArray suggests = JsonHelper.getJsonArray(item, "similarityQuestion");
                    // ConcurrentHashMap rejects null keys and values, so a null question or array
                    // throws here and the catch below ends the load, keeping earlier items.
                    rpaMapping.put(question, suggests);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
