/*
 * Loads a Q&A JSON array from local file location 3 and keeps three in-memory views of it: the
 * augmented items in order, similar questions keyed by question, and metadata keyed by question.
 * prepareDataSource rebuilds all three from scratch.
 */
package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.HashMap;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.Styles;

import org.json.JSONArray;
import org.json.JSONObject;

public enum QAPairsHelper {
    INSTANCE;
    private JSONArray rawJsonArray = new JSONArray();
    private final HashMap<String, JSONArray> pairMapping = new HashMap<>();
    private final HashMap<String, JSONObject> metadataMapping = new HashMap<>();

    public JSONArray getRawJsonArray() {
        return rawJsonArray;
    }

    public HashMap<String, JSONArray> getPairMapping() {
        return pairMapping;
    }

    public JSONObject getMetadata(String question) {
        return metadataMapping.get(question);
    }

    public void reset() {
        rawJsonArray = new JSONArray();
        pairMapping.clear();
        metadataMapping.clear();
    }


    /**
     * Everything is cleared first; if an exception occurs partway through, the entries added
     * before it remain and the rest are missing.
     */
    public void prepareDataSource() {
        try {
            reset();
            String filePath = LocalizeUtil.getFileLocation(3);
            String fileContent = FileUtil.getContentFromFile(filePath);
            if (!TextUtils.isEmpty(fileContent)) {
                JSONArray array = new JSONArray(fileContent);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = JsonHelper.getJsonObject(array, i);
                    String question = JsonHelper.optString(item, "question");
                    JSONArray similarityQuestionArray = JsonHelper.getJsonArray(item, "similarityQuestion");
                    // A repeated question overwrites the earlier entry in both maps, while
                    // rawJsonArray keeps every item.
                    pairMapping.put(question, similarityQuestionArray);

                    JSONObject metadata = JsonHelper.getJsonObject(item, "metadata");
                    metadataMapping.put(question, metadata);

                    String content = JsonHelper.optString(item, "content");
                    // Each item object is modified in place, gaining "kmMainid" copied from "qaId"
                    // and "noHtmlContent" derived from "content".
                    item.put("kmMainid", JsonHelper.optString(item, "qaId"));
                    item.put("noHtmlContent", Styles.getNoTemplateFaqContent(content));
                    rawJsonArray.put(item);
                }
            }
        } catch (Exception e) {
            // Errors are only printed; callers cannot tell a failed load from an empty file.
            e.printStackTrace();
        }
    }
}
