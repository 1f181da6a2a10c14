package net.garrimex.core.net.mqtt.callback;

import net.garrimex.ui.cs.BaseCSFragment;

/**
 * What the MQTT connection tells the chat page. Calls may come from any thread.
 */
public interface IMqttCallback {

    void showMqttLoading();

    /**
     * The page that the help desk's messages are for.
     */
    void updateHostView(BaseCSFragment hostView);

    /**
     * A message of the help desk on a route ("login" answers the login).
     */
    void onMqttReceived(String route, String payload);

    /**
     * cause is null when the network is gone.
     */
    void onMqttFailure(Throwable cause);
}
