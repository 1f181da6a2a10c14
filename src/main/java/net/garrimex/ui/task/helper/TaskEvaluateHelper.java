/*
 * Process-wide holder that keeps per-entry opinion lists and a default star value taken from a
 * JSON array, for the task evaluation view to read. prepareDataSource has to run before that view
 * is built, since the view reads both values in its constructor.
 */
package net.garrimex.ui.task.helper;

import android.util.SparseArray;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public enum TaskEvaluateHelper {
    INSTANCE;

    private SparseArray<JSONArray> opinionArray = new SparseArray<>();
    private int defaultStar = 0;

    public SparseArray<JSONArray> getOpinionArray() {
        return opinionArray;
    }

    public int getDefaultStar() {
        return defaultStar;
    }

    /**
     * defaultStar is stored before the null check, so a null array still updates it and leaves
     * earlier lists in place.
     */
    public void prepareDataSource(JSONArray satisfyArray, int defaultStarRate) {
        defaultStar = defaultStarRate;
        if (satisfyArray == null) {
            return;
        }
        try {
            for (int i = 0; i < satisfyArray.length(); i++) {
                JSONObject jsonObject = JsonHelper.getJsonObject(satisfyArray, i);
                JSONArray opinionArray = JsonHelper.getJsonArray(jsonObject, "satisfyList");
                for (int j = 0; j < opinionArray.length(); j++) {
                    JSONObject opinion = JsonHelper.getJsonObject(opinionArray, j);
                    // Each opinion object is edited in place: its "msg" text is copied into
                    // "value", and the same objects are then stored below.
                    JsonHelper.put(opinion, "value", JsonHelper.optString(opinion, "msg"));
                }
                // Keys start at 1, so entry 0 of satisfyArray goes under key 1 and entry 2 under
                // key 3.
                this.opinionArray.put(i + 1, opinionArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
