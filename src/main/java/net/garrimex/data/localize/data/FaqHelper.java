package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garrimex.common.AppConfig;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the local FAQ data: the flat FAQ list, the hot topics, the notice items and the sections,
 * as the help-center home answer gave them, and which articles the user has rated.
 */
public enum FaqHelper {
    INSTANCE;

    private static final String EVALUATED_PREFIX = "faq_evaluated_";

    private List<FaqListEntity> hotTopics = Collections.emptyList();
    private List<FaqListEntity> notifications = Collections.emptyList();
    private List<FaqListEntity> sections = Collections.emptyList();
    private JSONArray rawFlatFaqArray = new JSONArray();

    public void resetHotTopicAndNotification() {
        hotTopics = Collections.emptyList();
        notifications = Collections.emptyList();
    }

    /**
     * Takes the FAQ parts of the home answer: hotTopics, notifications and sections (entries with
     * their questions under "children"), and faqs, the flat list
     * [{kmMainid, kmContentId, question, keyWords, similarQuestions, isHidden}].
     */
    public void prepareHelpCenterHome(JSONObject data) {
        hotTopics = toList(JsonHelper.getJsonArray(data, "hotTopics"));
        notifications = toList(JsonHelper.getJsonArray(data, "notifications"));
        sections = toList(JsonHelper.getJsonArray(data, "sections"));
        rawFlatFaqArray = JsonHelper.getJsonArray(data, "faqs");
    }

    private static List<FaqListEntity> toList(JSONArray array) {
        List<FaqListEntity> list = JsonHelper.toJavaList(array.toString(), FaqListEntity.class);
        return list == null ? Collections.<FaqListEntity>emptyList() : list;
    }

    public List<FaqListEntity> getHotTopics() {
        return hotTopics;
    }

    public List<FaqListEntity> getNotifications() {
        return notifications;
    }

    public List<FaqListEntity> getSections() {
        return sections;
    }

    /**
     * The questions of one section, empty for an unknown one.
     */
    public List<FaqListEntity> getSectionQuestions(String sectionId) {
        for (FaqListEntity section : sections) {
            if (TextUtils.equals(section.getId(), sectionId)) {
                return section.getChildren();
            }
        }
        return new ArrayList<>();
    }

    /**
     * The other questions of the article's section.
     */
    public List<FaqListEntity> getRelatedQuestions(String sectionId, String mainId) {
        List<FaqListEntity> related = new ArrayList<>();
        for (FaqListEntity question : getSectionQuestions(sectionId)) {
            if (!TextUtils.equals(question.getFaqMainId(), mainId)) {
                related.add(question);
            }
        }
        return related;
    }

    public JSONArray getRawFlatFaqArray() {
        return rawFlatFaqArray;
    }

    /**
     * The article with this content id from the flat list (ids and title; no content), or null.
     */
    public FaqContentEntity getFaqById(String contentId) {
        for (int i = 0; i < rawFlatFaqArray.length(); i++) {
            JSONObject item = JsonHelper.getJsonObject(rawFlatFaqArray, i);
            if (!TextUtils.isEmpty(contentId) && contentId.equals(item.optString("kmContentId"))) {
                JSONObject faq = new JSONObject();
                JsonHelper.put(faq, "faqMainId", item.optString("kmMainid"));
                JsonHelper.put(faq, "faqContentId", contentId);
                JsonHelper.put(faq, "faqTitle", item.optString("question"));
                return JsonHelper.toJavaObject(faq.toString(), FaqContentEntity.class);
            }
        }
        return null;
    }

    /**
     * Remembers that the user rated this version of the article.
     */
    public void afterFaqEvaluated(String mainId, long lastUpdateTime) {
        SpUtil.getInstance().put(evaluatedKey(mainId), lastUpdateTime);
    }

    /**
     * True when the user rated the article at this update time; a newer version asks again.
     */
    public boolean isFaqEvaluated(String mainId, long lastUpdateTime) {
        return SpUtil.getInstance().getLong(evaluatedKey(mainId), -1L) == lastUpdateTime;
    }

    private static String evaluatedKey(String mainId) {
        return EVALUATED_PREFIX + AppConfig.appId + "_" + mainId;
    }
}
