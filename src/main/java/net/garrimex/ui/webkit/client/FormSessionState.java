/*
 * Mutable record of one form session, filled in by the JavaScript bridge: open and close times,
 * the form id and name, whether it ended by submission, and the questions answered. Questions are
 * kept once per id in the order first reported and can be exported as a JSON array of id and name
 * pairs.
 */
package net.garrimex.ui.webkit.client;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormSessionState {
    /**
     * Kept in first-report order, one entry per question id.
     */
    private final List<QuestionEntry> completedQuestionList = new ArrayList<>();

    @Nullable
    private String formId;
    @Nullable
    private String formName;
    private boolean sessionEndedBySubmit;
    private long openTime;
    /**
     * Zero until setCloseTime is called.
     */
    private long closeTime;

    public FormSessionState(long openTime) {
        this.openTime = openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setFormId(@Nullable String formId) {
        this.formId = formId;
    }

    @Nullable
    public String getFormId() {
        return formId;
    }

    public void setFormName(@Nullable String formName) {
        this.formName = formName;
    }

    @Nullable
    public String getFormName() {
        return formName;
    }

    public void appendQuestionIfAbsent(@Nullable String formQuestionId, @Nullable String formQuestionName) {
        // Null or empty ids are ignored; a duplicate id keeps the first entry and its name, e.g.
        // ("q1", "Age") then ("q1", "Height") leaves one entry named Age.
        if (TextUtils.isEmpty(formQuestionId)) {
            return;
        }
        for (QuestionEntry entry : completedQuestionList) {
            if (formQuestionId.equals(entry.formQuestionId)) {
                return;
            }
        }
        completedQuestionList.add(new QuestionEntry(formQuestionId, formQuestionName));
    }

    public void setSessionEndedBySubmit(boolean sessionEndedBySubmit) {
        this.sessionEndedBySubmit = sessionEndedBySubmit;
    }

    public boolean isSessionEndedBySubmit() {
        return sessionEndedBySubmit;
    }

    public JSONArray getCompletedQuestionListAsJson() {
        // A new array is built on each call, so later appends do not show in one already returned;
        // e.g. one question gives [{"formQuestionId":"q1","formQuestionName":"Age"}].
        JSONArray array = new JSONArray();
        for (QuestionEntry entry : completedQuestionList) {
            JSONObject item = new JSONObject();
            JsonHelper.put(item, "formQuestionId", entry.formQuestionId);
            JsonHelper.put(item, "formQuestionName", entry.formQuestionName);
            array.put(item);
        }
        return array;
    }

    private static class QuestionEntry {
        final String formQuestionId;
        final String formQuestionName;

        QuestionEntry(String formQuestionId, @Nullable String formQuestionName) {
            this.formQuestionId = formQuestionId;
            // A null name becomes an empty string, so every exported item carries a
            // formQuestionName value.
            this.formQuestionName = formQuestionName == null ? "" : formQuestionName;
        }
    }
}
