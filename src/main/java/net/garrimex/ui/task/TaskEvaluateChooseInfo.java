/*
 * Assembles the request body for confirming a task evaluation. It joins the selected option ids
 * into a comma list, looks up their display labels in the option array, and adds the star count
 * and a free-text message. The three string fields are written as empty strings when null, so
 * their keys are always present.
 */
package net.garrimex.ui.task;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds evaluate confirm payload fields from option lists.
 */
public final class TaskEvaluateChooseInfo {

    private TaskEvaluateChooseInfo() {
    }

    public static String joinCsv(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        // For example, ["3","7"] becomes "3,7", while a null or empty list gives an empty string.
        return String.join(",", ids);
    }

    public static List<String> labelsForIds(List<String> selectedIds, JSONArray chooseOptions) {
        List<String> labels = new ArrayList<>();
        if (selectedIds == null) {
            return labels;
        }
        // Adds one label per id in input order. An unmatched id adds an empty string, which keeps
        // positions aligned with selectedIds.
        for (int i = 0; i < selectedIds.size(); i++) {
            labels.add(lookupLabel(selectedIds.get(i), chooseOptions));
        }
        return labels;
    }

    public static JSONObject buildParams(String taskCode, int star, String ratingChoose,
                                         String ratingChooseInfo, String ratingMsg) {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "taskCode", taskCode);
        JsonHelper.put(params, "star", star);
        JsonHelper.put(params, "ratingChoose", ratingChoose != null ? ratingChoose : "");
        JsonHelper.put(params, "ratingChooseInfo", ratingChooseInfo != null ? ratingChooseInfo : "");
        JsonHelper.put(params, "ratingMsg", ratingMsg != null ? ratingMsg : "");
        return params;
    }

    private static String lookupLabel(String id, JSONArray chooseOptions) {
        if (id == null || chooseOptions == null) {
            return "";
        }
        // Only the first option whose id matches counts. Its value is used, falling back to msg
        // when value is empty.
        for (int i = 0; i < chooseOptions.length(); i++) {
            JSONObject option = JsonHelper.getJsonObject(chooseOptions, i);
            if (id.equals(JsonHelper.optString(option, "id"))) {
                String label = JsonHelper.optString(option, "value");
                if (label == null || label.length() == 0) {
                    label = JsonHelper.optString(option, "msg");
                }
                return label != null ? label : "";
            }
        }
        return "";
    }
}
