package net.garrimex.stub;

import net.garrimex.core.net.http.config.ErrorCode;

import org.json.JSONObject;

/**
 * SDK init (ApiConstants.INIT_URL) and the config files it points at. The init body carries
 * appId and appKey; the answer's data gives the health URL and frequency, the MQTT broker's URL
 * ("mqttUrl"), whether articles ask for a rating (the app's "enableFaqEvaluation") and the URL
 * of each config file by its id ("configFiles": {"<id>": ".../config/<id>.json"}).
 */
class InitArea {
    static final String INIT = "/sdk/api/v1/init";
    static final String CONFIG_FILES = "/sdk/api/v1/config/";

    InitArea(GarriMexStubServer server) {
        HelpDeskData data = server.data();
        server.register(INIT, call -> {
            JSONObject req = call.json();
            JSONObject app = data.app(req.optString("appId"));
            if (app == null || !app.optString("appKey").equals(req.optString("appKey"))) {
                call.fail(ErrorCode.HTTP_SIGN_OR_BLACKLIST_FAILED, "unknown app or wrong key");
                return;
            }
            JSONObject files = new JSONObject();
            for (String id : data.configFileIds()) {
                files.put(id, server.baseUrl() + CONFIG_FILES + id + ".json");
            }
            call.ok(new JSONObject()
                    .put("healthCheckUrl", server.baseUrl() + HealthArea.HEALTH)
                    .put("healthCheckFrequency", new JSONObject(data.health()).optInt("frequency"))
                    .put("mqttUrl", "tcp://127.0.0.1:" + server.mqttPort())
                    .put("enableFaqEvaluation", app.optBoolean("enableFaqEvaluation"))
                    .put("configFiles", files));
        });
        server.register(CONFIG_FILES, call -> {
            String name = call.path().substring(CONFIG_FILES.length());
            String content = data.configFile(name.replaceFirst("\\.json$", ""));
            if (content == null) {
                call.raw(404, "text/plain", "no such file");
            } else {
                call.raw(200, "application/json; charset=utf-8", content);
            }
        });
    }
}
