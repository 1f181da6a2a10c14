package net.garrimex.data.logic;

import android.content.Context;

import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.net.monitor.NetworkState;
import net.garrimex.core.net.mqtt.GarriMexMqtt;
import net.garrimex.ui.helper.LogoutMqttHelper;
import net.garrimex.utils.AppInfoUtil;

import org.json.JSONObject;

/**
 * Base of the chat pages' presenters: they talk to the help desk over MQTT (routes) and HTTP.
 */
public abstract class MqttPresenter<V, R extends IRepository> extends AbsPresenter<V, R> {

    public MqttPresenter(Context context) {
        super(context);
    }

    public boolean isNetworkAvailable() {
        return NetworkState.of(mContext) != NetworkState.NONE;
    }

    /**
     * Offline: a toast tells the user, and false comes back.
     */
    public boolean validateNetwork() {
        return AppInfoUtil.validateNetwork(mContext);
    }

    protected void mqtt(String route, JSONObject params) {
        GarriMexMqtt.getInstance().publish(route, params);
    }

    public void logoutMqtt(boolean fromSupport) {
        logoutMqtt(fromSupport, -1);
    }

    /**
     * Leaves the help desk: fromSupport tells the agent's page from the bot's; resolveType is the
     * answer to "was the issue resolved?" (1 yes, 2 no, -1 not asked).
     */
    public void logoutMqtt(boolean fromSupport, int resolveType) {
        JSONObject params = new JSONObject();
        JsonHelper.put(params, "type", fromSupport ? 2 : 1);
        JsonHelper.put(params, "resolveType", resolveType);
        JsonHelper.put(params, "logoutType", LogoutMqttHelper.getType());
        GarriMexMqtt.getInstance().logout(params);
        LogoutMqttHelper.updateType("");
    }
}
