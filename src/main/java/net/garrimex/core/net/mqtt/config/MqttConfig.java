/*
 * A process-wide singleton holding the broker URI and a connected flag that other code sets and
 * reads. getConnectOptions builds fresh options on each call.
 */
package net.garrimex.core.net.mqtt.config;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * Where the help desk's broker is (init gives its URI, e.g. "tcp://host:1883") and whether the
 * SDK is connected to it.
 */
public class MqttConfig {

    private static final MqttConfig INSTANCE = new MqttConfig();

    private String serverUri = "";
    /**
     * The flag is volatile, so a write from one thread is seen at once by readers on other
     * threads, without locking.
     */
    private volatile boolean connected;

    public static MqttConfig getInstance() {
        return INSTANCE;
    }

    public String getServerUri() {
        return serverUri;
    }

    public void setServerUri(String serverUri) {
        // null is stored as "", so getServerUri never returns null and equals comparisons on it do
        // not throw.
        this.serverUri = serverUri == null ? "" : serverUri;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public MqttConnectOptions getConnectOptions() {
        MqttConnectOptions options = new MqttConnectOptions();
        // The session is clean and there is no automatic reconnect, so after a drop, subscriptions
        // come back only through a new connect. The connect timeout is 10 seconds and the
        // keep-alive is 30.
        options.setCleanSession(true);
        options.setAutomaticReconnect(false);
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(30);
        return options;
    }
}
