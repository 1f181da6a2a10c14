/*
 * Holds one FAQ article as read from the server. No constructor or setter assigns these fields, so
 * inside this class they keep their defaults unless filled by reflection. Each getter returns its
 * field as is, null when unset.
 */
package net.garrimex.data.model.faq;

/**
 * One FAQ article as the server gives it; faqContent is HTML.
 */
public class FaqContentEntity {
    private String faqMainId;
    private String faqContentId;
    private String faqTitle;
    private String faqContent;
    private String formTitle;
    private String formUrl;
    /**
     * As a primitive, lastUpdateTime is 0 rather than null when the value is missing.
     */
    private long lastUpdateTime;

    public String getFaqMainId() {
        return faqMainId;
    }

    public String getFaqContentId() {
        return faqContentId;
    }

    public String getFaqTitle() {
        return faqTitle;
    }

    public String getFaqContent() {
        return faqContent;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
