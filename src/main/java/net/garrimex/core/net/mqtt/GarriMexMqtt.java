package net.garrimex.core.net.mqtt;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import net.garrimex.common.AppConfig;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.net.mqtt.callback.IMqttCallback;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.net.mqtt.config.MqttTopicConfig;
import net.garrimex.data.logic.common.BulletinNotifyCoordinator;
import net.garrimex.data.logic.common.HomeNotifyCoordinator;
import net.garrimex.data.logic.cs.rpa.helper.ResponseHelper;
import net.garrimex.utils.TLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * The SDK's one MQTT connection to the help desk (Eclipse Paho). prepare() connects, subscribes to
 * the user's reply topic and the notify topics, then logs in; the help desk's answers go to the
 * chat page's callback by route, and notify pushes to the help center's coordinators.
 */
public class GarriMexMqtt implements MqttCallback {

    private static final GarriMexMqtt INSTANCE = new GarriMexMqtt();

    private MqttAsyncClient client;
    private IMqttCallback callback;
    private int loginType;
    private boolean connecting;
    private boolean notifyHeld;

    public static GarriMexMqtt getInstance() {
        return INSTANCE;
    }

    /**
     * Logs in as type (1 the bot, 2 the agent's conversation), connecting first when needed; type
     * 0 only connects (holdNotify). The login's answer comes to callback on the route "login".
     */
    public synchronized void prepare(int type, IMqttCallback callback) {
        this.callback = callback;
        this.loginType = type;
        String clientId = "android|" + AppConfig.appId + "|" + UserSession.userKey;
        if (client != null && (!clientId.equals(client.getClientId())
                || !client.getServerURI().equals(MqttConfig.getInstance().getServerUri()))) {
            close();
        }
        if (MqttConfig.getInstance().isConnected()) {
            if (type != 0) {
                login();
            }
            return;
        }
        if (connecting) {
            return;
        }
        try {
            if (client == null || !client.getServerURI().equals(MqttConfig.getInstance().getServerUri())) {
                close();
                client = new MqttAsyncClient(MqttConfig.getInstance().getServerUri(), clientId, new MemoryPersistence());
                client.setCallback(this);
            }
            connecting = true;
            client.connect(MqttConfig.getInstance().getConnectOptions(), null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    subscribe(token.getClient().getClientId());
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    connecting = false;
                    fail(e);
                }
            });
        } catch (Exception e) {
            connecting = false;
            fail(e);
        }
    }

    private synchronized void subscribe(String clientId) {
        connecting = false;
        if (client == null || !client.getClientId().equals(clientId)) {
            return;
        }
        MqttTopicConfig topics = MqttTopicConfig.getInstance();
        try {
            client.subscribe(new String[]{topics.getReplyTopicFilter(), topics.getPlayerLevelNotifyTopic(),
                    topics.getAppLevelNotifyTopic()}, new int[]{1, 1, 1}, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    synchronized (GarriMexMqtt.this) {
                        MqttConfig.getInstance().setConnected(true);
                        if (loginType != 0) {
                            login();
                        }
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    fail(e);
                }
            });
        } catch (Exception e) {
            fail(e);
        }
    }

    private void login() {
        JSONObject params = ResponseHelper.getLoginParams();
        JsonHelper.put(params, "type", loginType);
        publish("login", params);
    }

    /**
     * Sends payload on route; while disconnected it is dropped (the caller's timeout tells).
     */
    public synchronized void publish(String route, JSONObject payload) {
        if (client == null || !client.isConnected()) {
            TLog.e("MQTT not connected, " + route + " not sent");
            return;
        }
        try {
            client.publish(MqttTopicConfig.getInstance().getPublishTopic(route),
                    String.valueOf(payload).getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (Exception e) {
            TLog.e("MQTT publish " + route + ": " + e);
        }
    }

    /**
     * Sends the logout, then disconnects once it is delivered, unless the help center holds the
     * notify topics.
     */
    public synchronized void logout(JSONObject payload) {
        publish("logout", payload);
        callback = null;
        loginType = 0;
        if (!notifyHeld) {
            close();
        }
    }

    /**
     * The help center holds the notify topics while it is open: it connects when needed (with the
     * open chat page's login, else none), and lets go when it closes; a chat page still open keeps
     * the connection.
     */
    public synchronized void holdNotify(boolean hold) {
        notifyHeld = hold;
        if (hold && !MqttConfig.getInstance().isConnected()) {
            prepare(loginType, callback);
        } else if (!hold && callback == null) {
            close();
        }
    }

    private void close() {
        MqttConfig.getInstance().setConnected(false);
        connecting = false;
        if (client != null) {
            final MqttAsyncClient closing = client;
            client = null;
            // a closed client's late connectionLost or message must not reach the next session
            closing.setCallback(null);
            try {
                if (closing.isConnected()) {
                    closing.disconnect(null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken token) {
                            closeQuietly(closing);
                        }

                        @Override
                        public void onFailure(IMqttToken token, Throwable e) {
                            closeQuietly(closing);
                        }
                    });
                } else {
                    closeQuietly(closing);
                }
            } catch (Exception e) {
                closeQuietly(closing);
            }
        }
    }

    private static void closeQuietly(MqttAsyncClient closing) {
        try {
            closing.close(true);
        } catch (Exception ignored) {
        }
    }

    private void fail(Throwable e) {
        IMqttCallback cb = callback;
        if (cb != null) {
            cb.onMqttFailure(e);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        MqttConfig.getInstance().setConnected(false);
        fail(cause);
    }

    /**
     * Notify pushes go to the help center's coordinators on the main thread; replies go to the
     * chat page's callback.
     */
    @Override
    public void messageArrived(final String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        MqttTopicConfig topics = MqttTopicConfig.getInstance();
        final JSONObject notify = JsonHelper.getJsonObject(payload);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (topic.equals(topics.getAppLevelNotifyTopic())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BulletinNotifyCoordinator.getInstance().handleNotifyMessage(topic, notify);
                }
            });
            return;
        }
        if (topic.equals(topics.getPlayerLevelNotifyTopic())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HomeNotifyCoordinator.getInstance().handleNotifyMessage(topic, notify);
                }
            });
            return;
        }
        String route = topics.getReplyRoute(topic);
        IMqttCallback cb = callback;
        if (route != null && cb != null) {
            cb.onMqttReceived(route, payload);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
