package net.garrimex.data.model.faq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One entry of an FAQ list: a question of a card or section, or a typing prediction. An entry
 * with sub-sections or questions under it (hasChildren) opens a list instead of an article.
 */
public class FaqListEntity {
    private String id;
    private String faqMainId;
    private String faqContentId;
    private String faqDisplayId;
    private String sectionId;
    private String title;
    private String query;
    private boolean hasChildren;
    private List<FaqListEntity> children;
    private int order;
    private transient JSONObject metadata;

    /**
     * A typing prediction: the matched question under its id, with the user's query.
     */
    public static FaqListEntity createPrediction(String id, String title, String query) {
        FaqListEntity entity = new FaqListEntity();
        entity.id = id;
        entity.faqMainId = id;
        entity.title = title;
        entity.query = query;
        return entity;
    }

    public String getId() {
        return id;
    }

    public String getFaqMainId() {
        return faqMainId;
    }

    public String getFaqContentId() {
        return faqContentId;
    }

    public String getFaqDisplayId() {
        return faqDisplayId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    /**
     * The questions of a section, never null.
     */
    public List<FaqListEntity> getChildren() {
        return children == null ? new ArrayList<FaqListEntity>() : children;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }
}
