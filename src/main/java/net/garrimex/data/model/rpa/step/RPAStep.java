/*
 * Holds the state of one RPA step: its id and input format, the options of a select step, and
 * evaluation settings keyed by star. applyEvaluateConfig is the only method here that fills fields
 * from input. It overwrites the evaluation fields and puts per-star option arrays into
 * opinionArray. Option objects carry a selection state and typed text that callers change through
 * their setters.
 */
package net.garrimex.data.model.rpa.step;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One step of an RPA flow: what the user is asked (select, evaluate ...) and its options. Codes
 * are in {@link RPAAction}.
 */
public class RPAStep {

    private String stepId = "";
    /**
     * Defaults to the text input format code from RPAAction.
     */
    private int inputFormat = RPAAction.INPUT_FORMAT_TEXT;
    /**
     * optionList and opinionArray are final and created once, and the getters hand out these live
     * objects rather than copies.
     */
    private final List<Option> optionList = new ArrayList<>();
    private int inputTextMaxLength;
    /**
     * Keyed by star number starting at 1; each value is the options array for that star.
     */
    private final SparseArray<JSONArray> opinionArray = new SparseArray<>();
    private int defaultStar;
    private boolean skipEvaluation;
    private boolean optionRequired;
    private int maxOptionCount;
    private String satisfactionReply = "";

    public RPAStep() {
    }

    /**
     * Reads an evaluation config: options per star from satisfyFeedbackSetting (element i holds
     * the options of star i + 1, each option's msg also kept as value), defaultStar, and the
     * optional isSkipEvaluation, isOptionRequired, maxOptionCount and satisfactionReply.
     */
    public void applyEvaluateConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        Object setting = config.opt("satisfyFeedbackSetting");
        // The setting may arrive either as a real JSON array or as a string holding one. The
        // string form is parsed through JsonHelper.
        JSONArray satisfyArray = setting instanceof JSONArray
                ? (JSONArray) setting : JsonHelper.getJsonArray(JsonHelper.optString(config, "satisfyFeedbackSetting"));
        int optionCount = 0;
        // For example, [{satisfyList:[a,b]},{satisfyList:[c]}] puts [a,b] under star 1 and [c]
        // under star 2, and optionCount ends at 2.
        for (int i = 0; i < satisfyArray.length(); i++) {
            JSONArray options = JsonHelper.getJsonArray(JsonHelper.getJsonObject(satisfyArray, i), "satisfyList");
            for (int j = 0; j < options.length(); j++) {
                JSONObject option = JsonHelper.getJsonObject(options, j);
                // Writes value into each option object in place, so the arrays stored below are
                // the config's own objects, now changed.
                JsonHelper.put(option, "value", JsonHelper.optString(option, "msg"));
            }
            // SparseArray.put replaces any earlier entry for the same star. Stars beyond this
            // array's length keep entries from an earlier call.
            opinionArray.put(i + 1, options);
            optionCount = Math.max(optionCount, options.length());
        }
        // Each optional key falls back to the field's current value, so a later config without
        // that key keeps the earlier setting.
        defaultStar = config.optInt("defaultStar", defaultStar);
        skipEvaluation = config.optBoolean("isSkipEvaluation", skipEvaluation);
        optionRequired = config.optBoolean("isOptionRequired", optionRequired);
        // Unlike the others, maxOptionCount falls back to the largest per-star option count found
        // above, not to its previous value. With no satisfyFeedbackSetting entries that count is
        // 0.
        maxOptionCount = config.optInt("maxOptionCount", optionCount);
        satisfactionReply = config.optString("satisfactionReply", satisfactionReply);
    }

    public String getStepId() {
        return stepId;
    }

    public int getInputFormat() {
        return inputFormat;
    }

    public List<Option> getOptionList() {
        return optionList;
    }

    public int getInputTextMaxLength() {
        return inputTextMaxLength;
    }

    public SparseArray<JSONArray> getOpinionArray() {
        return opinionArray;
    }

    public int getDefaultStar() {
        return defaultStar;
    }

    public boolean isSkipEvaluation() {
        return skipEvaluation;
    }

    public boolean isOptionRequired() {
        return optionRequired;
    }

    public int getMaxOptionCount() {
        return maxOptionCount;
    }

    public String getSatisfactionReply() {
        return satisfactionReply;
    }

    /**
     * One choice of a select step; an input option also takes the user's own text.
     */
    public static class Option {

        /**
         * Apart from inputContent and selected, these fields have only getters, so they keep their
         * defaults unless filled by reflection.
         */
        private String id = "";
        private String content = "";
        private JSONObject metadata;
        private boolean inputOption;
        private boolean inputOptionRequired;
        private String inputContent = "";
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public JSONObject getMetadata() {
            return metadata;
        }

        public boolean isInputOption() {
            return inputOption;
        }

        public boolean isInputOptionRequired() {
            return inputOptionRequired;
        }

        public String getInputContent() {
            return inputContent;
        }

        public void setInputContent(String inputContent) {
            this.inputContent = inputContent;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
