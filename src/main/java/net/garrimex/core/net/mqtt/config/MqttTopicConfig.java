package net.garrimex.core.net.mqtt.config;

import net.garrimex.common.AppConfig;
import net.garrimex.common.UserSession;

/**
 * The help desk's MQTT topics. The SDK publishes each route on
 * {@code <appId>/<userKey>/up/<route>} and hears the help desk's answers on
 * {@code <appId>/<userKey>/down/<route>}; pushes come on the app-level and player-level notify
 * topics. The user key is escaped (UserSession), so it holds no "/", "+" or "#".
 */
public class MqttTopicConfig {

    private static final MqttTopicConfig INSTANCE = new MqttTopicConfig();

    public static MqttTopicConfig getInstance() {
        return INSTANCE;
    }

    public String getAppLevelNotifyTopic() {
        return AppConfig.appId + "/notify";
    }

    public String getPlayerLevelNotifyTopic() {
        return getUserPrefix() + "notify";
    }

    public String getPublishTopic(String route) {
        return getUserPrefix() + "up/" + route;
    }

    public String getReplyTopicFilter() {
        return getUserPrefix() + "down/#";
    }

    /**
     * The route of a reply topic, or null when the topic is no reply to this user.
     */
    public String getReplyRoute(String topic) {
        String prefix = getUserPrefix() + "down/";
        return topic != null && topic.startsWith(prefix) ? topic.substring(prefix.length()) : null;
    }

    private String getUserPrefix() {
        return AppConfig.appId + "/" + UserSession.userKey + "/";
    }
}
