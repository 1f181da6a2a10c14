package net.garrimex.ui.helper;

/**
 * The user's last act on the bot's page, reported with the MQTT logout: "1" marked an answer
 * helpful, "2" not helpful, "7" opened a form.
 */
public class LogoutMqttHelper {

    private static String type = "";

    public static void updateType(String logoutType) {
        type = logoutType;
    }

    public static String getType() {
        return type;
    }
}
