package net.garrimex.stub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.garrimex.core.net.http.config.ErrorCode;
import net.garrimex.core.net.http.util.cypher.CypherHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's session: tokens (ApiConstants.authTokenUrl), the host's log uploads (LOG_UPLOAD_URL)
 * and the help center's statistics (STATISTIC_URL). Seeded from session.json: a token lifetime
 * and, per app, whether it requires enterprise auth and each enterprise user's token. A token is
 * issued per app and user with an expiry and kept; while it is unexpired the same one is given
 * again. An app that requires enterprise auth gives a user a token only for that user's
 * enterprise token (serverToken); an anonymous user (the device itself, as deviceKey shows) needs
 * none. Log uploads and statistics are kept with the app and the user the bearer token names. The
 * state is the root's "session" (hold the HelpDeskData lock to use it).
 */
class SessionArea {
    static final String TOKEN = "/sdk/api/v1/auth/token";
    static final String LOG_UPLOAD = "/sdk/api/v1/log/upload";
    static final String STATISTIC = "/sdk/api/v1/track/statistic";

    private final HelpDeskData data;
    private final JSONObject state;

    SessionArea(GarriMexStubServer server) {
        data = server.data();
        state = load("/session.json");
        synchronized (data) {
            try {
                data.root().put("session", state);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        server.register(TOKEN, this::token);
        server.register(LOG_UPLOAD, call -> {
            keep("logUploads", call);
            call.ok(null);
        });
        server.register(STATISTIC, call -> {
            keep("statistics", call);
            call.ok(null);
        });
    }

    private void token(StubCall call) throws Exception {
        JSONObject req = call.json();
        String appId = req.optString("appId");
        String userId = req.optString("userId");
        if (data.app(appId) == null || userId.isEmpty()) {
            call.fail(ErrorCode.HTTP_SIGN_OR_BLACKLIST_FAILED, "unknown app or no user");
            return;
        }
        JSONObject token;
        synchronized (data) {
            JSONObject app = state.getJSONObject("apps").optJSONObject(appId);
            boolean anonymous = CypherHelper.md5Hex("deviceId=" + userId + "&appId=" + appId).equals(req.optString("deviceKey"));
            if (app != null && app.optBoolean("enterpriseAuth") && !anonymous
                    && !req.optString("serverToken").equals(app.getJSONObject("enterpriseTokens").optString(userId, null))) {
                token = null;
            } else {
                JSONObject tokens = state.getJSONObject("tokens");
                if (!tokens.has(appId)) {
                    tokens.put(appId, new JSONObject());
                }
                token = tokens.getJSONObject(appId).optJSONObject(userId);
                long now = System.currentTimeMillis();
                if (token == null || token.getLong("expiresAt") <= now) {
                    token = new JSONObject().put("userToken", UUID.randomUUID().toString().replace("-", ""))
                            .put("expiresAt", now + state.getLong("tokenLifetimeSeconds") * 1000);
                    tokens.getJSONObject(appId).put(userId, token);
                }
                token = new JSONObject(token.toString());
            }
        }
        if (token == null) {
            call.fail(ErrorCode.HTTP_TOKEN_INVALID, "enterprise token rejected");
        } else {
            call.ok(token);
        }
    }

    private void keep(String list, StubCall call) throws Exception {
        JSONObject entry = call.json();
        String appId = call.header("appId");
        synchronized (data) {
            entry.put("appId", appId).put("tokenUserId", data.user(call));
            state.getJSONArray(list).put(entry);
        }
    }

    private static JSONObject load(String resource) {
        try (InputStream in = SessionArea.class.getResourceAsStream(resource)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
