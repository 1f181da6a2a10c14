package net.garrimex.data.localize.data;

import org.json.JSONArray;

/**
 * Holds the local FAQ data: the flat FAQ list, the hot topics and the notice items.
 */
public enum FaqHelper {
    INSTANCE;

    private JSONArray hotTopics = new JSONArray();
    private JSONArray notifications = new JSONArray();

    public void resetHotTopicAndNotification() {
        hotTopics = new JSONArray();
        notifications = new JSONArray();
    }
}
